/*
 * Computes MD5 digests as 32-character upper-case hex strings, either by hand through instance
 * state or through the platform MessageDigest in the static md5Hex. The hand-written path runs
 * reset, then update to feed bytes in 64-byte blocks through transform, then finish to append
 * padding and the bit length and write state into digestBytes. The state, count, buffer and
 * digestBytes fields are shared by all these steps, so calls on one instance must not overlap.
 * Values are kept in longs, but only their low 32 bits reach the output.
 */
package com.eldara.master.common;

import com.eldara.log.BcbLogger;

import java.security.MessageDigest;

public class HashUtils {

	/**
	 * Holds the result of the last computeHex call and is replaced on each call; it stays null
	 * until then, since the constructor only resets state.
	 */
	public String hexDigest;

	public HashUtils() {
		reset();
		
	}
	
	public String hash(String plainpass){
		return computeHex(plainpass);		
	} 
	/** IMPLEMENTATION ********************************************************/ 
	  
	  public String computeHex(String input) { 
	    // Resetting first keeps an earlier digest on this instance from chaining into this one.
	    reset(); 
	    // The bytes come from String.getBytes with the platform default charset.
	    byte[] bytes = input.getBytes(); 
	    update(bytes, bytes.length); 
	    finish(); 
	    // Each of the 16 digest bytes adds two hex digits, giving 32 characters; a byte 0x0F
	    // becomes "0F", keeping its leading zero.
	    hexDigest = "";
	    for (int i = 0; i < 16; i++) 
	    	hexDigest = hexDigest + toHex(digestBytes[i]); 
	    return hexDigest; 
	  } 
	  
	  /** uint4 state[4] */ 
	  private long[] state = new long[4]; 
	  
	  /** uint4 count[2] */ 
	  private long[] count = new long[2];

	  /** char buffer[64] */ 
	  private byte[] buffer = new byte[64]; 
	  
	  /** char PADDING[64] */ 
	  static final byte[] PADDING = { (byte) 0x80, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 
	      0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 }; 
	  
	  /** digest values */ 
	  private byte[] digestBytes = new byte[16]; 
	  
	  /** MD5 reset */ 
	  private void reset() { 
	    // Count starts at zero bits and state takes the MD5 starting words; without this a new
	    // digest would continue from the previous one.
	    count[0] = count[1] = 0L; 

	    state[0] = 0x67452301L; 
	    state[1] = 0xefcdab89L; 
	    state[2] = 0x98badcfeL; 
	    state[3] = 0x10325476L; 
	  } 

	  /** MD5 auxiliary functions and round steps */ 
	  private long roundF(long x, long y, long z) { 
	    // Takes bits of y where x is set and of z elsewhere; high bits set by ~x never reach the
	    // result, because each step casts to int before rotating.
	    return (x & y | (~x) & z); 
	  } 
	  private long roundG(long x, long y, long z) { 
	    // Takes bits of x where z is set and of y elsewhere.
	    return (x & z | y & (~z)); 
	  } 
	  private long roundH(long x, long y, long z) { 
	    // Bitwise parity of the three words.
	    return (x ^ y ^ z); 
	  } 
	  private long roundI(long x, long y, long z) { 
	    return (y ^ (x | (~z))); 
	  } 
	  private long stepF(long a, long b, long c, long d, long x, long s, long ac) { 
	    a += roundF(b, c, d) + x + ac; 
	    // The int cast drops everything above bit 31, so carries from the long addition above
	    // cannot leak into the 32-bit left rotation; with s = 7 the top 7 bits move to the bottom,
	    // and the int result is sign-extended back to long.
	    a = (int) a << s | (int) a >>> (32L - s); 
	    a += b; 

	    return a; 
	  } 
	  private long stepG(long a, long b, long c, long d, long x, long s, long ac) { 
	    a += roundG(b, c, d) + x + ac; 
	    a = (int) a << s | (int) a >>> (32L - s); 
	    a += b; 

	    return a; 
	  } 
	  private long stepH(long a, long b, long c, long d, long x, long s, long ac) { 
	    a += roundH(b, c, d) + x + ac; 
	    a = (int) a << s | (int) a >>> (32L - s); 
	    a += b; 

	    return a; 
	  } 
	  private long stepI(long a, long b, long c, long d, long x, long s, long ac) { 
	    a += roundI(b, c, d) + x + ac; 
	    a = (int) a << s | (int) a >>> (32L - s); 
	    a += b; 

	    return a; 
	  } 
	  
	  /** update */ 
	  private void update(byte[] input, int length) { 
	    // Compute number of bytes mod 64 
	    int index = (int) (count[0] >>> 3) & 0x3F; 

	    // update number of bits 
	    if ((count[0] += length << 3) < (length << 3)) 
	      count[1]++; 

	    // Collects the top three bits of length, which the int shift length << 3 above loses; a
	    // length of 2^29 bytes adds 1 here.
	    count[1] += (length >>> 29); 

	    // Bytes still needed to complete the partial block; with 3 bytes already buffered,
	    // firstpart is 61.
	    int firstpart = 64 - index; 

	    int i; 

	    // transform as many times as possible. 
	    if (length >= firstpart) { 
	      // fill buffer first, transform 
	      copyBytes(buffer, input, index, 0, firstpart); 
	      // With 3 bytes buffered and length 100, 61 bytes complete the buffer, which is
	      // transformed; the loop below stops at i = 61 because 61 + 63 is not below 100, and the
	      // last 39 bytes wait in buffer.
	      transform(buffer); 

	      // transform chunks of 64 (64 bytes) 
	      for (i = firstpart; i + 63 < length; i += 64) { 
	        // Each full 64-byte input block is copied into its own array, since transform reads
	        // exactly 64 bytes from offset 0.
	        byte[] bb = new byte[64]; 
	        copyBytes(bb, input, 0, i, 64); 
	        transform(bb); 
	      } 
	      // The buffer was just consumed by transform, so leftover bytes start at its beginning.
	      index = 0; 

	    } else 
	      i = 0; 
	    
	    // buffer remaining input 
	    copyBytes(buffer, input, index, i, length - i); 

	  } 

	  /** finish */ 
	  private void finish() { 
	    // The length bytes are taken before the padding update, which also adds to count, so they
	    // cover only message bits: low 32 bits of count[0] first, then count[1].
	    byte[] bits = new byte[8]; 

	    // convert count to 8 bytes in little endian order 
	    encodeLongs(bits, count, 8); 

	    // pad out to 56 mod 64. 
	    int index = (int) (count[0] >>> 3) & 0x3f; 
	    // Pads until the buffered length sits at 56 mod 64, leaving 8 bytes for the length; 3
	    // buffered bytes give padlen 53 and one final block, while 60 give padlen 60 and two
	    // blocks.
	    int padlen = (index < 56) ? (56 - index) : (120 - index); 
	    update(PADDING, padlen); 

	    // append length (before padding) 
	    update(bits, 8);		

	    // store state in digest 
	    encodeLongs(digestBytes, state, 16); 

	  } 
	  
	  /** copy input of specific length */ 
	  private void copyBytes(byte[] dest, byte[] src, int destOff, int srcOff, int length) { 
	    // Callers size every copy so destOff + length stays within dest, which is 64 bytes for
	    // buffer.
	    for (int i = 0; i < length; i++) 
	      dest[destOff + i] = src[srcOff + i]; 
	  } 
	  
	   private void transform(byte[] block) { 
	    // Works on local copies of the four state words and adds them back at the end, so state
	    // changes once per 64-byte block.
	    long a = state[0], b = state[1], c = state[2], d = state[3]; 
	    long[] x = new long[16]; 

	    // The block becomes 16 little-endian 32-bit words; each step below mixes one word with a
	    // constant and a rotation amount, cycling the roles of a, d, c and b.
	    decodeBytes(x, block, 64); 

	    /* Round 1 */ 
	    a = stepF(a, b, c, d, x[ 0],     7, 0xd76aa478L);      /* 1 */ 
	    d = stepF(d, a, b, c, x[ 1],    12, 0xe8c7b756L);      /* 2 */ 
	    c = stepF(c, d, a, b, x[ 2],    17, 0x242070dbL);      /* 3 */ 
	    b = stepF(b, c, d, a, x[ 3],    22, 0xc1bdceeeL);      /* 4 */ 
	    a = stepF(a, b, c, d, x[ 4],     7, 0xf57c0fafL);      /* 5 */ 
	    d = stepF(d, a, b, c, x[ 5],    12, 0x4787c62aL);      /* 6 */ 
	    c = stepF(c, d, a, b, x[ 6],    17, 0xa8304613L);      /* 7 */ 
	    b = stepF(b, c, d, a, x[ 7],    22, 0xfd469501L);      /* 8 */ 
	    a = stepF(a, b, c, d, x[ 8],     7, 0x698098d8L);      /* 9 */ 
	    d = stepF(d, a, b, c, x[ 9],    12, 0x8b44f7afL);      /* 10 */ 
	    c = stepF(c, d, a, b, x[10],    17, 0xffff5bb1L);      /* 11 */ 
	    b = stepF(b, c, d, a, x[11],    22, 0x895cd7beL);      /* 12 */ 
	    a = stepF(a, b, c, d, x[12],     7, 0x6b901122L);      /* 13 */ 
	    d = stepF(d, a, b, c, x[13],    12, 0xfd987193L);      /* 14 */ 
	    c = stepF(c, d, a, b, x[14],    17, 0xa679438eL);      /* 15 */ 
	    b = stepF(b, c, d, a, x[15],    22, 0x49b40821L);      /* 16 */ 

	    /* Round 2 */ 
	    a = stepG(a, b, c, d, x[ 1],     5, 0xf61e2562L);      /* 17 */ 
	    d = stepG(d, a, b, c, x[ 6],     9, 0xc040b340L);      /* 18 */ 
	    c = stepG(c, d, a, b, x[11],    14, 0x265e5a51L);      /* 19 */ 
	    b = stepG(b, c, d, a, x[ 0],    20, 0xe9b6c7aaL);      /* 20 */ 
	    a = stepG(a, b, c, d, x[ 5],     5, 0xd62f105dL);      /* 21 */ 
	    d = stepG(d, a, b, c, x[10],     9, 0x02441453L);      /* 22 */ 
	    c = stepG(c, d, a, b, x[15],    14, 0xd8a1e681L);      /* 23 */ 
	    b = stepG(b, c, d, a, x[ 4],    20, 0xe7d3fbc8L);      /* 24 */ 
	    a = stepG(a, b, c, d, x[ 9],     5, 0x21e1cde6L);      /* 25 */ 
	    d = stepG(d, a, b, c, x[14],     9, 0xc33707d6L);      /* 26 */ 
	    c = stepG(c, d, a, b, x[ 3],    14, 0xf4d50d87L);      /* 27 */ 
	    b = stepG(b, c, d, a, x[ 8],    20, 0x455a14edL);      /* 28 */ 
	    a = stepG(a, b, c, d, x[13],     5, 0xa9e3e905L);      /* 29 */ 
	    d = stepG(d, a, b, c, x[ 2],     9, 0xfcefa3f8L);      /* 30 */ 
	    c = stepG(c, d, a, b, x[ 7],    14, 0x676f02d9L);      /* 31 */ 
	    b = stepG(b, c, d, a, x[12],    20, 0x8d2a4c8aL);      /* 32 */ 

	    /* Round 3 */ 
	    a = stepH(a, b, c, d, x[ 5],     4, 0xfffa3942L);      /* 33 */ 
	    d = stepH(d, a, b, c, x[ 8],    11, 0x8771f681L);      /* 34 */ 
	    c = stepH(c, d, a, b, x[11],    16, 0x6d9d6122L);      /* 35 */ 
	    b = stepH(b, c, d, a, x[14],    23, 0xfde5380cL);      /* 36 */ 
	    a = stepH(a, b, c, d, x[ 1],     4, 0xa4beea44L);      /* 37 */ 
	    d = stepH(d, a, b, c, x[ 4],    11, 0x4bdecfa9L);      /* 38 */ 
	    c = stepH(c, d, a, b, x[ 7],    16, 0xf6bb4b60L);      /* 39 */ 
	    b = stepH(b, c, d, a, x[10],    23, 0xbebfbc70L);      /* 40 */ 
	    a = stepH(a, b, c, d, x[13],     4, 0x289b7ec6L);      /* 41 */ 
	    d = stepH(d, a, b, c, x[ 0],    11, 0xeaa127faL);      /* 42 */ 
	    c = stepH(c, d, a, b, x[ 3],    16, 0xd4ef3085L);      /* 43 */ 
	    b = stepH(b, c, d, a, x[ 6],    23, 0x04881d05L);      /* 44 */ 
	    a = stepH(a, b, c, d, x[ 9],     4, 0xd9d4d039L);      /* 45 */ 
	    d = stepH(d, a, b, c, x[12],    11, 0xe6db99e5L);      /* 46 */ 
	    c = stepH(c, d, a, b, x[15],    16, 0x1fa27cf8L);      /* 47 */ 
	    b = stepH(b, c, d, a, x[ 2],    23, 0xc4ac5665L);      /* 48 */ 

	    /* Round 4 */ 
	    a = stepI(a, b, c, d, x[ 0],     6, 0xf4292244L);      /* 49 */ 
	    d = stepI(d, a, b, c, x[ 7],    10, 0x432aff97L);      /* 50 */ 
	    c = stepI(c, d, a, b, x[14],    15, 0xab9423a7L);      /* 51 */ 
	    b = stepI(b, c, d, a, x[ 5],    21, 0xfc93a039L);      /* 52 */ 
	    a = stepI(a, b, c, d, x[12],     6, 0x655b59c3L);      /* 53 */ 
	    d = stepI(d, a, b, c, x[ 3],    10, 0x8f0ccc92L);      /* 54 */ 
	    c = stepI(c, d, a, b, x[10],    15, 0xffeff47dL);      /* 55 */ 
	    b = stepI(b, c, d, a, x[ 1],    21, 0x85845dd1L);      /* 56 */ 
	    a = stepI(a, b, c, d, x[ 8],     6, 0x6fa87e4fL);      /* 57 */ 
	    d = stepI(d, a, b, c, x[15],    10, 0xfe2ce6e0L);      /* 58 */ 
	    c = stepI(c, d, a, b, x[ 6],    15, 0xa3014314L);      /* 59 */ 
	    b = stepI(b, c, d, a, x[13],    21, 0x4e0811a1L);      /* 60 */ 
	    a = stepI(a, b, c, d, x[ 4],     6, 0xf7537e82L);      /* 61 */ 
	    d = stepI(d, a, b, c, x[11],    10, 0xbd3af235L);      /* 62 */ 
	    c = stepI(c, d, a, b, x[ 2],    15, 0x2ad7d2bbL);      /* 63 */ 
	    b = stepI(b, c, d, a, x[ 9],    21, 0xeb86d391L);      /* 64 */ 

	    // Adding the block result onto the previous state chains blocks together; sums may grow
	    // past 32 bits, which encodeLongs ignores by keeping only the low four bytes.
	    state[0] += a; 
	    state[1] += b; 
	    state[2] += c; 
	    state[3] += d; 

	  } 

	  /** encodes longs as 32bit little-endian bytes */ 
	  private void encodeLongs(byte[] dest, long[] src, int length) { 
	    int j = 0; 
	    // length counts bytes and uses one long per 4 bytes, so 16 writes all four state words and
	    // 8 writes both count words, least significant byte first.
	    for (int i = 0; i < length; i += 4) { 
	      dest[i]   = (byte) (src[j] & 0xFF); 
	      dest[i+1] = (byte) ((src[j] >>>  8) & 0xFF); 
	      dest[i+2] = (byte) ((src[j] >>> 16) & 0xFF); 
	      dest[i+3] = (byte) ((src[j] >>> 24) & 0xFF); 
	      
	      j++; 
	    } 
	  } 
	  
	  /** decodes 32bit little-endian bytes to longs */ 
	  private void decodeBytes(long[] dest, byte[] src, int length) { 
	    int j = 0; 
	    for (int i = 0; i < length; i += 4) { 
	      // Assembles bytes least significant first, so bytes 01 02 03 04 give 0x04030201;
	      // toUnsigned stops a negative byte from sign-extending over the higher bytes.
	      dest[j] = toUnsigned(src[i]) | 
	         toUnsigned(src[i+1]) << 8  |
	         toUnsigned(src[i+2]) << 16 |
	         toUnsigned(src[i+3]) << 24;
	   
	      j++; 
	    } 
	  } 

	  /** convert unsigned (byte 0xFF to long 255) */ 
	  public static long toUnsigned(byte b) { 
	    // Maps the signed byte range to 0..255: byte -1 becomes 255 and 127 stays 127.
	    return (b >= 0 ? b : 0x100 + b); 
	  } 

	  /** Convert value to hex digits */ 
	  public static String toHex(byte b) { 
	      char digits[] = {'0', '1', '2', '3', '4', '5', '6', '7', 
	            '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
	      
	      // b is sign-extended to int before the shift, but the 0xF mask keeps only the high
	      // nibble; byte 0xA5 yields 'A' then '5'.
	      return new String(new char[] {digits[(b >>> 4) & 0xF], 
	            digits[b & 0xF]});
	  } 	

	/** MD5 of the given bytes as upper-case hex, or null on failure */
	  static public String md5Hex (byte[] message) {  


		   char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8',  
		      '9', 'A', 'B', 'C', 'D', 'E', 'F' };  

	       String md5sç = null;

	       try {  
	           // Uses the platform MD5 implementation, so none of the instance fields are touched.
	           MessageDigest md = MessageDigest.getInstance("MD5");
	           md.update(message);
	           byte[] md5 = md.digest();
	           char str[] = new char[16*2];
	           
	           int k = 0;
	           
	           for(int i = 0; i < 16; i++){
	        	   byte byte0 = md5[i];
	        	   
	        	   // Same upper-case encoding as toHex: >>> binds tighter than &, so this is the
	        	   // high nibble, then the low one, two characters per byte, 32 in all.
	        	   str[k++] = hexDigits[byte0 >>> 4 & 0xf];
	        	   str[k++] = hexDigits[byte0 & 0xf];
	              }
	           
	           md5sç = new String(str);
	        }  
	       catch (Exception e) {  
	  		   // Any exception, such as MD5 being unavailable, is logged and the method returns
	  		   // null.
	  		   BcbLogger.error("", e);
	       } 
	        
	        return md5sç;  
	    }
}
