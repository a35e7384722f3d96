package app.device.socket;

/**
 * communication method for the device
 */
public interface Transport {

    /**
     * open the socket
     * @return 0 if success
     */
    int open(String address);

    /**
     * close the socket
     */
    void close();

    /**
     * read response data
     * @return response data, or null
     */
    byte[] read();

    /**
     * send data to the device
     * @param buffer data
     * @param offset data offset
     * @param count data length
     * @return the count of bytes written
     */
    int write( byte[] buffer, int offset, int count );
}
