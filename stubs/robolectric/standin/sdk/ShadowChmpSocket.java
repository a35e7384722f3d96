package standin.sdk;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for the CHMP transport natives of sdk-core (ChmpSocket; named by class name, so this
 * compiles while ChmpSocket is left out of the build). Carries the bytes over TCP
 * to port 8614 of the printer ("printer.port.8614" points it elsewhere). The first frame names
 * the channel ('C' control, 'S' scan, 'M' master); then each write is a 'W' frame (length, data)
 * the printer acknowledges with a zero length, and each read a 'R' frame the printer answers with
 * a length and what it has to send (nothing: length 0, and ReadCHMP fails).
 */
@Implements(className = "jp.co.fenrovex.bsd.ad.sdk.core.network.ChmpSocket")
public class ShadowChmpSocket {
    public static final int PORT = 8614;

    @RealObject
    private Object real;
    private Socket socket;
    private DataInputStream in;
    private DataOutputStream out;

    private boolean open(String address, char channel) {
        CloseCHMP();
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(address, Integer.getInteger("printer.port." + PORT, PORT)), 3000);
            s.setSoTimeout(5000);
            socket = s;
            in = new DataInputStream(s.getInputStream());
            out = new DataOutputStream(s.getOutputStream());
            out.writeByte(channel);
            out.flush();
            return in.readInt() == 0;
        } catch (IOException e) {
            CloseCHMP();
            return false;
        }
    }

    @Implementation
    protected boolean OpenCHMPControl(String address) {
        return open(address, 'C');
    }

    @Implementation
    protected boolean OpenCHMPScan(String address) {
        return open(address, 'S');
    }

    @Implementation
    protected boolean OpenCHMPMaster(String address) {
        return open(address, 'M');
    }

    @Implementation
    protected int WriteCHMP(byte[] data, int length) {
        if (out == null) {
            return -1;
        }
        try {
            out.writeByte('W');
            out.writeInt(length);
            out.write(data, 0, length);
            out.flush();
            return in.readInt() == 0 ? length : -1;
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected boolean ReadCHMP() {
        if (out == null) {
            return false;
        }
        try {
            out.writeByte('R');
            out.flush();
            int length = in.readInt();
            if (length <= 0) {
                return false;
            }
            byte[] data = new byte[length];
            in.readFully(data);
            real.getClass().getMethod("setData", byte[].class, int.class).invoke(real, data, length);
            return true;
        } catch (IOException | ReflectiveOperationException e) {
            return false;
        }
    }

    @Implementation
    protected boolean CloseCHMP() {
        boolean wasOpen = socket != null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // already closed
            }
        }
        socket = null;
        in = null;
        out = null;
        return wasOpen;
    }
}
