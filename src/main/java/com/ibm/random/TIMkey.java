/*
 * Builds a byte key by filling an array from a SHA1PRNG generator seeded with a given long, or a
 * fixed default seed with 64 bits. It also returns the array, compares two keys byte by byte and
 * prints bytes in hex through byte2HexString and the radix10to16 digit table.
 */
package com.ibm.random;

import java.security.SecureRandom;

public class TIMkey
{
   byte [] Key;
   
   private static final long defaultSeed=213345457768676436L;
   
   public TIMkey(){
      this(64, defaultSeed);
   }
     
   public TIMkey(int keysize, long Seed){
   	
      // Rounds the key size in bits down to a multiple of 8, so 70 becomes 64 and yields an 8-byte
      // array.
      keysize = keysize - keysize % 8;

      // SHA1PRNG seeded before its first use yields a reproducible key for a given seed
      SecureRandom sr = null;
      try { sr = SecureRandom.getInstance("SHA1PRNG"); }
         catch (Exception e) { }

      Key = new byte[keysize/8];
      sr.setSeed(Seed);
      sr.nextBytes(Key);
      
   }
   
   public final void print(){
   	
   	for(int i=0; i<Key.length; i++){
   		System.out.print(byte2HexString(Key[i])+", ");
   	}

   } /* print() */
   
   /**
    * Returns the held array itself, so caller changes alter this key.
    */
   public final byte[] getKey(){
   
      return Key;
   
   } /* getKey() */
   
   /**
    * Takes a TIMkey, not Object, so it overloads rather than overrides Object.equals.
    */
   public boolean equals(TIMkey key){
   	
   	if(Key.length!=key.Key.length) return false;
   	
   	for(int i=0; i<Key.length; i++){
   	   if(Key[i]!=key.Key[i]) return false;
   	}
   	
   	return true;
   	
   } /* equals(TIMkey) */
   
   public static String byte2HexString(byte byteValue) {
	   final char[] charRepresentation = new char[2]; //2 digits only
	   // Masking with 0x0f drops sign-extension bits, so byte -1 gives hi 15 and lo 15, printed
	   // "0xff".
	   int hi  = (byteValue>>4)&0x0f;
	   int lo = byteValue&0x0f;
	   charRepresentation[0] = radix10to16[hi];
	   charRepresentation[1] = radix10to16[lo];
	   String stringValue = new String(charRepresentation);
	   stringValue = "0x" + stringValue;
	   return stringValue;
	}
   
   public final static char[] radix10to16 =
	   {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
   
} /* class TIMkey */
