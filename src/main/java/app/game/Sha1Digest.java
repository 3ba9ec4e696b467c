/*
 * Computes SHA-1 digests. digest(byte[]) pads the message, runs the 80-step compression over each
 * 64-byte block and returns 20 bytes. digest(String) hashes UTF-8 text and formats the result as
 * hex. The arrays h and w are instance fields reused across calls, and h is reset from
 * initialState at the start of every call.
 */
package app.game;

public final class Sha1Digest {
    // 类初始值(sha1 摘要默认生成20字节长度摘要，相当于5个int)
    private final int[] initialState;
    /**
     * Five 32-bit chaining words; their values after the last block form the digest.
     */
    private int[] h = new int[5];
    /**
     * Message schedule for one block: 16 words read big-endian, expanded to 80.
     */
    private int[] w = new int[80];

    /** 构造函数 */
    public Sha1Digest() {
        this.initialState = new int[] { 0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0 }; //摘要的初始对象
    }

    /**
     * 计算摘要
     * 
     * @param msg 要计算的信息
     * @return 摘要信息
     */
    public final byte[] digest(byte[] msg) {
        // 将 h 设置为 h0h1h2h3h4 的初始值
        System.arraycopy(this.initialState, 0, this.h, 0, this.initialState.length);
        int msg_len = msg.length;
        int a, e;
        // a counts the zero bytes after 0x80 so the 8-byte length ends on a 64-byte boundary; e is
        // the start of the block where padding ends. A 60-byte message gives a = 59, e = 64 and
        // two blocks; an empty message gives a = 55 and one block.
        if (msg_len % 64 < 56) {
            a = 55 - msg_len % 64;
            e = msg_len - msg_len % 64;
        } else {
            a = msg_len % 64 == 56 ? 63 : 63 - msg_len % 64 + 56;
            e = msg_len + 64 - msg_len % 64;
        }
        // Sized e + 64, so the padded message fills it exactly and bs.length / 64 is the block
        // count.
        byte[] bs = new byte[e + 8 + 56];
        System.arraycopy(msg, 0, bs, 0, msg_len);
        int k = msg_len;
        // 填充：先写 0x80，再补 0，最后以大端序写入 64 位的比特长度
        bs[msg_len++] = -128;
        for (int o = 0; o < a; o++) {
            bs[msg_len++] = 0;
        }
        // The length field is the original message length in bits; k holds it because msg_len has
        // already advanced.
        long l = (long) k * 8L;
        bs[msg_len++] = (byte) (l >> 56);
        bs[msg_len++] = (byte) (l >> 48 & 255L);
        bs[msg_len++] = (byte) (l >> 40 & 255L);
        bs[msg_len++] = (byte) (l >> 32 & 255L);
        bs[msg_len++] = (byte) (l >> 24 & 255L);
        bs[msg_len++] = (byte) (l >> 16 & 255L);
        bs[msg_len++] = (byte) (l >> 8 & 255L);
        bs[msg_len++] = (byte) (l & 255L);
        
        int chunk_num = bs.length / 64;
        for (int i = 0; i < chunk_num; i++) {
            int r;
            int g;
            for (r = 0; r < 16; r++) {
                g = i* 64 + r * 4;
                this.w[r] = (bs[g] & 0xFF) << 24 | (bs[g + 1] & 0xFF) << 16 | (bs[g + 2] & 0xFF) << 8
                        | (bs[g + 3] & 0xFF);
            }
            // Each later schedule word is the XOR of four earlier ones, rotated left by 1.
            for (r = 16; r <= 79; r++) {
                w[r] = rotateLeft(w[(r - 3)] ^ w[(r - 8)] ^ w[(r - 14)] ^ w[(r - 16)], 1);
            }
            int[] abcde = new int[5];
            for (r = 0; r < abcde.length; r++) {
                abcde[r] = this.h[r];
            }
            // The four 20-step rounds differ only in the mixing function (choose, parity,
            // majority, parity) and the added constant; each step shifts the working variables
            // down one place.
            for (r = 0; r <= 19; r++) {
                g = rotateLeft(abcde[0], 5) + (abcde[1] & abcde[2] | ~abcde[1] & abcde[3]) + abcde[4] + this.w[r]
                        + 1518500249;
                abcde[4] = abcde[3];
                abcde[3] = abcde[2];
                abcde[2] = rotateLeft(abcde[1], 30);
                abcde[1] = abcde[0];
                abcde[0] = g;
            }
            for (int t = 20; t <= 39; t++) {
                int temp = rotateLeft(abcde[0], 5) + (abcde[1] ^ abcde[2] ^ abcde[3]) + abcde[4] + w[t] + 1859775393;
                abcde[4] = abcde[3];
                abcde[3] = abcde[2];
                abcde[2] = rotateLeft(abcde[1], 30);
                abcde[1] = abcde[0];
                abcde[0] = temp;
            }
            for (int t = 40; t <= 59; t++) {
                int temp = rotateLeft(abcde[0], 5) + (abcde[1] & abcde[2] | abcde[1] & abcde[3] | abcde[2] & abcde[3]) + abcde[4] + w[t] - 1894007588;
                abcde[4] = abcde[3];
                abcde[3] = abcde[2];
                abcde[2] = rotateLeft(abcde[1], 30);
                abcde[1] = abcde[0];
                abcde[0] = temp;
            }
            for (int t = 60; t <= 79; t++) {
                int temp = rotateLeft(abcde[0], 5) + (abcde[1] ^ abcde[2] ^ abcde[3]) + abcde[4] + w[t] - 899497514;
                abcde[4] = abcde[3];
                abcde[3] = abcde[2];
                abcde[2] = rotateLeft(abcde[1], 30);
                abcde[1] = abcde[0];
                abcde[0] = temp;
            }
            // Adds this block's result into the chaining words, wrapping modulo 2^32 through int
            // overflow.
            for (r = 0; r < abcde.length; r++) {
                this.h[r] = (this.h[r] + abcde[r]);
            }
            // Clears the schedule after each block; the next block overwrites all 80 words in any
            // case.
            for (r = 0; r < this.w.length; r++) {
                this.w[r] = 0;
            }
        }
        bs = new byte[20];
        for (k = 0; k < this.h.length; k++) {
            // Writes each chaining word big-endian; the long copy is sign-extended, but only its
            // low 32 bits reach the bytes.
            l = this.h[k];
            bs[(k << 2)] = ((byte) (l >> 24));
            bs[((k << 2) + 1)] = ((byte) (l >>> 16));
            bs[((k << 2) + 2)] = ((byte) (l >>> 8));
            bs[((k << 2) + 3)] = ((byte) l);
        }
        return bs;
    }

    /**
     * The UTF-8 bytes of text digested by a new instance, as 40 lowercase hex digits.
     */
    public static String digest(String text) {
        byte[] bytes;
        try {
            bytes = new Sha1Digest().digest(text.getBytes("UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
        StringBuffer hex = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // OR-ing with 0x100 forces three hex digits, so dropping the first keeps a leading
            // zero: byte 0x0a gives "10a", then "0a".
            hex.append(Integer.toHexString((bytes[i] & 0xFF) | 0x100).substring(1));
        }
        return hex.toString();
    }

    /**
     * Well defined for k from 1 to 31; this class uses 1, 5 and 30.
     */
    private static int rotateLeft(int j, int k) {
        return j << k | j >>> 32 - k;
    }

}
