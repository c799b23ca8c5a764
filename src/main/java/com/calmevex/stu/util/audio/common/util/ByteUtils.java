/*
 * Gives null-or-empty checks for character sequences and converts 16-bit PCM samples between a
 * short and two bytes in either byte order. averageSamples decodes two samples with bytesToShort,
 * averages them and encodes the result with shortToBytes in the same byte order.
 */
package com.calmevex.stu.util.audio.common.util;

public class ByteUtils {
    public static boolean isEmpty(CharSequence charSequence){
        return charSequence == null || charSequence.length() == 0;
    }
    public static boolean isNotEmpty(CharSequence charSequence){
        return !isEmpty(charSequence);
    }

    public static byte[] averageSamples(
            byte leftSample1, byte leftSample2,
            byte rightSample1, byte rightSample2,
            boolean bigEndian
    ){
        short sample1 = bytesToShort(leftSample1, leftSample2, bigEndian);
        short sample2 = bytesToShort(rightSample1, rightSample2, bigEndian);

        // Halving each sample before adding keeps the sum inside short range; each division
        // truncates toward zero, so samples 3 and 3 average to 1 + 1 = 2.
        short averageSample = (short) (sample1/2 + sample2/2);
        byte [] averageBytes = shortToBytes(averageSample, bigEndian);
        return averageBytes;

    }

    public static byte[] shortToBytes(short number, boolean bigEndian){
        byte [] output = new byte[2];
        if(bigEndian) {
            int lowerByte = 0x00FF;
            output[1] = (byte) (number & lowerByte);
            // The shift keeps the sign, but masking leaves only the high byte, so -2 (0xFFFE)
            // big-endian gives {0xFF, 0xFE}.
            output[0] = (byte)(((short)(number >> 8)) & lowerByte);
        } else {
            int lowerByte = 0x00FF;
            output[0] = (byte) (number & lowerByte);
            output[1] = (byte)(((short)(number >> 8)) & lowerByte);
        }
        return output;
    }

    public static short bytesToShort(byte byteA, byte byteB, boolean bigEndian) {
        short number;
        if(bigEndian) {
            number = 0;
            int lowerByte = 0x00FF;
            // Masking with 0xFF stops a negative byte from sign-extending into the upper bits.
            number |= (byteA & lowerByte);
            number = (short)(number << 8);
            number |= (byteB & lowerByte);
        } else {
            number = 0;
            int lowerByte = 0x00FF;
            number |= (byteB & lowerByte);
            number = (short)(number << 8);
            number |= (byteA & lowerByte);
        }
        return number;
    }
}
