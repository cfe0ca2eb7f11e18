// Stand-in for the live channels' streams: a live HLS stream of its own, made here. The playlist
// slides with the clock (2-second segments); each segment is an MPEG transport stream of silent
// AAC audio (ADTS), with its PAT, PMT and PES timestamps.
package backend;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class HlsStream {
    static final int SEGMENT_SECONDS = 2;
    private static final int PMT_PID = 0x1000, AUDIO_PID = 0x101;
    // One AAC-LC frame of silence, mono: 1024 samples.
    private static final byte[] SILENT_FRAME = {0x21, 0x10, 0x04, 0x60, (byte) 0x8C, 0x1C};
    private static final int SAMPLE_RATE = 44100;

    private HlsStream() {}

    /** The live playlist of a channel: the last three segments at this moment. */
    static byte[] playlist(String channel, long nowMillis) {
        long last = nowMillis / 1000 / SEGMENT_SECONDS;
        StringBuilder sb = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + SEGMENT_SECONDS + "\n");
        sb.append("#EXT-X-MEDIA-SEQUENCE:").append(last - 2).append('\n');
        for (long n = last - 2; n <= last; n++) {
            sb.append("#EXTINF:").append(SEGMENT_SECONDS).append(".0,\n").append(channel).append('/').append(n).append(".ts\n");
        }
        return sb.toString().getBytes(StandardCharsets.UTF_8);
    }

    /** Segment n: silent audio from n * SEGMENT_SECONDS on. */
    static byte[] segment(long n) {
        // Segment bytes depend only on n, never on the channel. Every channel gets the same silent
        // audio here, whereas the live channels each carry their own sound.
        ByteArrayOutputStream ts = new ByteArrayOutputStream();
        int[] cc = new int[3]; // continuity counters: PAT, PMT, audio
        packetize(ts, 0, cc, 0, psi(0x00, 1, new byte[] {0x00, 0x01, (byte) (0xE0 | PMT_PID >> 8), (byte) PMT_PID}));
        packetize(ts, PMT_PID, cc, 1, psi(0x02, 1, new byte[] {
            (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00,           // PCR PID, no program info
            0x0F, (byte) (0xE0 | AUDIO_PID >> 8), (byte) AUDIO_PID, (byte) 0xF0, 0x00}));  // ADTS AAC on AUDIO_PID
        int frames = SEGMENT_SECONDS * SAMPLE_RATE / 1024;
        ByteArrayOutputStream es = new ByteArrayOutputStream();
        for (int i = 0; i < frames; i++) {
            int len = 7 + SILENT_FRAME.length;
            // ADTS header: MPEG-4, no CRC, AAC LC, 44.1 kHz, mono, frame length, full buffer.
            es.write(0xFF); es.write(0xF1); es.write(0x50); es.write(0x40 | (len >> 11));
            es.write(len >> 3); es.write(((len & 7) << 5) | 0x1F); es.write(0xFC);
            es.write(SILENT_FRAME, 0, SILENT_FRAME.length);
        }
        long pts = 90000L * SEGMENT_SECONDS * n + 90000; // 90 kHz clock, a second ahead of zero
        byte[] payload = es.toByteArray();
        ByteArrayOutputStream pes = new ByteArrayOutputStream();
        int pesLength = 3 + 5 + payload.length;
        pes.write(0); pes.write(0); pes.write(1); pes.write(0xC0);                   // audio stream 0
        pes.write(pesLength > 0xFFFF ? 0 : pesLength >> 8); pes.write(pesLength > 0xFFFF ? 0 : pesLength & 0xFF);
        pes.write(0x80); pes.write(0x80); pes.write(5);                             // PTS only
        pes.write((int) (0x21 | ((pts >> 29) & 0x0E)));
        pes.write((int) (pts >> 22)); pes.write((int) (((pts >> 14) & 0xFE) | 1));
        pes.write((int) (pts >> 7)); pes.write((int) (((pts << 1) & 0xFE) | 1));
        pes.write(payload, 0, payload.length);
        packetize(ts, AUDIO_PID, cc, 2, pes.toByteArray());
        return ts.toByteArray();
    }

    // A PSI section (PAT or PMT) with its pointer field, version 0, and CRC.
    private static byte[] psi(int tableId, int id, byte[] body) {
        int sectionLength = 5 + body.length + 4;
        byte[] s = new byte[3 + sectionLength];
        s[0] = (byte) tableId; s[1] = (byte) (0xB0 | sectionLength >> 8); s[2] = (byte) sectionLength;
        s[3] = (byte) (id >> 8); s[4] = (byte) id; s[5] = (byte) 0xC1; s[6] = 0; s[7] = 0;
        System.arraycopy(body, 0, s, 8, body.length);
        int crc = crc32(s, s.length - 4);
        for (int i = 0; i < 4; i++) s[s.length - 4 + i] = (byte) (crc >> (24 - 8 * i));
        byte[] withPointer = new byte[s.length + 1];
        System.arraycopy(s, 0, withPointer, 1, s.length);
        return withPointer;
    }

    // Splits data into 188-byte packets of one PID; the last is filled out by adaptation stuffing.
    private static void packetize(ByteArrayOutputStream out, int pid, int[] cc, int c, byte[] data) {
        int pos = 0;
        boolean first = true;
        while (pos < data.length) {
            int room = 184, n = Math.min(room, data.length - pos);
            int stuffing = room - n;
            out.write(0x47);
            out.write((first ? 0x40 : 0) | pid >> 8);
            out.write(pid & 0xFF);
            out.write((stuffing > 0 ? 0x30 : 0x10) | (cc[c]++ & 0x0F));
            if (stuffing > 0) {
                out.write(stuffing - 1);
                if (stuffing > 1) {
                    out.write(0);
                    for (int i = 2; i < stuffing; i++) out.write(0xFF);
                }
            }
            out.write(data, pos, n);
            pos += n;
            first = false;
        }
    }

    // CRC-32/MPEG-2: polynomial 0x04C11DB7, not reflected, initial value all ones.
    private static int crc32(byte[] b, int len) {
        int crc = 0xFFFFFFFF;
        for (int i = 0; i < len; i++) {
            crc ^= (b[i] & 0xFF) << 24;
            for (int k = 0; k < 8; k++) crc = (crc & 0x80000000) != 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
        }
        return crc;
    }
}
