package printer;

/**
 * 受信データ処理部. PrinterImageSender creates one per connection; the replies themselves are
 * read into RelayClient.recvBuffer and PrinterImageSender.receiveBuffer.
 */
public class ReceiveBuffer {
}
