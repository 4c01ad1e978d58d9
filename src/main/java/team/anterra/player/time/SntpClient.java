/*
 * Performs a single SNTP exchange over UDP port 123: it sends a 48-byte client request stamped
 * with the local time, waits up to the timeout for the reply, and keeps the server's receive
 * timestamp as Unix milliseconds in ntpTime. getNtpTime is meaningful only after requestTime
 * returns true; otherwise it holds the previous value, or 0.
 */
package team.anterra.player.time;

import android.os.SystemClock;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class SntpClient {

    private long ntpTime;

    /**
     * Reads four bytes big-endian as an unsigned 32-bit value, mapping each signed byte to 0-255
     * first. For example, byte -1 becomes 255, so bytes FF FF FF FF give 4294967295 rather than
     * -1.
     */
    private long readUInt32(byte[] buffer, int offset) {
        int b1 = buffer[offset];
        int b2 = buffer[offset + 1];
        int b3 = buffer[offset + 2];
        int b4 = buffer[offset + 3];
        b1 = (b1 & 0x80) == 0x80 ? 128 + (b1 & 0x7F) : b1;
        b2 = (b2 & 0x80) == 0x80 ? 128 + (b2 & 0x7F) : b2;
        b3 = (b3 & 0x80) == 0x80 ? 128 + (b3 & 0x7F) : b3;
        b4 = (b4 & 0x80) == 0x80 ? 128 + (b4 & 0x7F) : b4;

        return (long) b1 << 24 | (long) b2 << 16 | (long) b3 << 8 | b4;
    }

    /**
     * Encodes Unix milliseconds as an NTP timestamp: seconds since 1900 in four bytes, then the
     * millisecond part scaled to a 2^32 fraction. For example, 500 ms gives fraction 0x80000000,
     * written as 80 00 00.
     */
    private void writeTimestamp(byte[] buffer, int offset, long time){
        long seconds = time/1000;
        long milliseconds = time-seconds*1000;
        // seconds
        seconds += 0x83AA7E80L; // seconds between 1900 (NTP epoch) and 1970
        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);
        // fraction of a second
        long fraction = ((milliseconds * 0x100000000L) / 1000L);
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);
        // lowest byte is random
        buffer[offset++] = (byte)(Math.random() * 255.0);
    }

    private long readTimestamp(byte[] buffer, int offset){
        long seconds = readUInt32(buffer, offset);
        long fraction = readUInt32(buffer, offset + 4);
        // Inverse of writeTimestamp: moves the seconds back to the 1970 epoch and scales the
        // fraction to milliseconds, so fraction 0x80000000 adds 500 ms.
        return ((seconds - 0x83AA7E80L) * 1000 + (fraction * 1000L) / 0x100000000L);
    }

    public long getNtpTime() {
        return ntpTime;
    }

    public boolean requestTime(String host, int timeout) {
        // The socket is closed on every path, a timeout or an unknown host too.
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(timeout);
            InetAddress address = InetAddress.getByName(host);
            byte[] buffer = new byte[48];
            DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);
            // NTP request header: LI = 0 (no warning), VN = 3, Mode = 3 (client)
            buffer[0] = 0x1B;

            long requestTicks = System.currentTimeMillis();
            SystemClock.elapsedRealtime();
            writeTimestamp(buffer, 40, requestTicks);

            socket.send(request);
            // The reply overwrites the request in the same buffer. If nothing arrives within the
            // timeout, receive throws and requestTime returns false.
            socket.receive(new DatagramPacket(buffer, buffer.length));

            SystemClock.elapsedRealtime();
            socket.close();

            readTimestamp(buffer, 24);
            long receiveTime = readTimestamp(buffer, 32);
            readTimestamp(buffer, 40);

            // server receive timestamp is used as the time
            ntpTime = receiveTime;

        } catch (Exception e) {
            Log.e("ANT:SntpClient", "request time failed: " + e);
            return false;
        }
        return true;
    }

}
