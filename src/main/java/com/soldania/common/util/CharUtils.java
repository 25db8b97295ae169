/*
 * Classifies characters against fixed sets (letters, digits, URI marks, token punctuation,
 * whitespace) and builds on those sets: CharSet predicates that decide which chars escape leaves
 * alone, percent escaping and unescaping through UTF-8, quote escaping, hex dumps, a
 * delimiter-nesting stepper and a strict ASCII encoder. The single-char tests take an int and look
 * it up with String.indexOf, so they match only the listed chars. escape and unescape share one
 * rule: each escaped byte is '%' plus two hex digits, which lets unescape read escape's output
 * back.
 */
package com.soldania.common.util;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.nio.charset.CoderResult;
import java.nio.charset.StandardCharsets;

public class CharUtils {
    public static final String UPALPHA = "ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    
    public static final String LALPHA = "abcdefghijklmnopqrstuvwxyz";
    
    public static final String DIGIT = "0123456789";    
    
    public static final String MARK = "-_.!~*'()";
    
    public static final String USERUNRES = "&=+$,;?/";
    
    public static final String PASSUNRES = "&=+$,";
    
    public static final String PARAMUNRES = "[]/:&+$"; 
    
    public static final String HNVUNRES = "[]/?:+$";
    
    public static final String LWS = " \r\n\t";
    
    public static final String LB = "\r\n";
    
    public static final String TOKEN = "-.!%*_+`'~";  
    
    /**
     * STARTCTRL and ENDCTRL are parallel: the opener at index i is closed by the char at the same
     * index, and nextCtrlStat records i + 1 as the state.
     */
    protected static final char[] STARTCTRL = {'"', '(', '<'};
    
    protected static final char[] ENDCTRL = {'"', ')', '>'};
    
    /**
     * Each CharSet accepts unreserved chars, a set specific to its context, and '%', so an already
     * escaped %XX passes through escape unchanged; for example PARAMCHARSET keeps "a:b" but
     * escapes a space.
     */
    public static final CharSet PARAMCHARSET = new CharSet() {
        public boolean belongs(int c) {
            return CharUtils.isUnreserved(c) || CharUtils.isParamUnreserved(c) || c == '%';
        }
    };
    
    public static final CharSet HEADERCHARSET = new CharSet() {
        public boolean belongs(int c) {
            return CharUtils.isUnreserved(c) || CharUtils.isHNVUnreserved(c) || c == '%';
        }
    };
    
    public static final CharSet USERCHARSET = new CharSet() {
        public boolean belongs(int c) {
            return CharUtils.isUnreserved(c) || CharUtils.isUserUnreserved(c) || c == '%';
        }
    };  
    
    public static final CharSet PASSCHARSET = new CharSet() {
        public boolean belongs(int c) {
            return CharUtils.isUnreserved(c) || CharUtils.isPassUnreserved(c) || c == '%';
        }
    };   
    
    public static boolean isUpperAlpha(int c) {
        return UPALPHA.indexOf(c) > -1; 
    } 
    
    public static boolean isLowerAlpha(int c) {
        return LALPHA.indexOf(c) > -1; 
    } 
    
    public static boolean isAlpha(int c) {
        return isUpperAlpha(c) || isLowerAlpha(c); 
    } 
    
    public static boolean isDigit(int c) {
        return DIGIT.indexOf(c) > -1; 
    } 
    
    public static boolean isAlphaNum(int c) {
        return isAlpha(c) || isDigit(c); 
    } 
    
    public static boolean isToken(int c) {
        return isAlphaNum(c) || TOKEN.indexOf(c) > -1; 
    } 
    
    /**
     * An empty string has no failing char and so counts as a token.
     */
    public static boolean isToken(String s) {
        for(int i = 0; i < s.length(); i ++) {
            if(!isToken(s.charAt(i))) {
                return false;
            }
        }
        return true;
    } 
    
    /**
     * Like isToken(String) but also allows the whitespace in LWS, so "a b" passes.
     */
    public static boolean isTokens(String s) {
        for(int i = 0; i < s.length(); i ++) {
            int c = s.charAt(i);
            if(!(isToken(c) || isLWS(c))) {
                return false;
            }
        }
        return true;
    } 
    
    /**
     * Matches ASCII control codes 0 to 31 and DEL (127).
     */
    public static boolean isCtl(int c) {
        return (c >= 0  && c < 32) || c == 127;
    }
    
    public static boolean isLWS(int c) {
        return LWS.indexOf(c) > -1;
    }
    
    public static boolean isLB(int c) {
        return LB.indexOf(c) > -1;
    }
    
    public static boolean isUnreserved(int c) {
        return isAlphaNum(c) || isMark(c);
    }
    
    public static boolean isMark(int c) {
        return MARK.indexOf(c) > -1;
    }
    
    public static boolean isUserUnreserved(int c) {
        return USERUNRES.indexOf(c) > -1;
    }
    
    public static boolean isPassUnreserved(int c) {
        return PASSUNRES.indexOf(c) > -1;
    }
    
    public static boolean isParamUnreserved(int c) {
        return PARAMUNRES.indexOf(c) > -1;
    }   
    
    public static boolean isHNVUnreserved(int c) {
        return HNVUNRES.indexOf(c) > -1;
    } 
    
    /**
     * The first char must be a letter and the rest letters, digits, '+', '-' or '.'; an empty or
     * null string throws inside the try and yields false.
     */
    public static boolean isValidUriScheme(String s) {
        try{
            if(!isAlpha(s.charAt(0))) {
                return false;
            }
            
            for(int i = 1; i < s.length(); i ++) {
                int c = s.charAt(i);
                if(isAlphaNum(c) || c == '+' || c == '-' || c == '.') {
                    continue;
                }
                else {
                    return false;
                }
            }
            
            return true;
        }catch(Exception e) {
            return false;
        }
    }
    
    /**
     * Percent-encodes each char outside charSet as %XX, e.g. "a b" gives "a%20b"; a char above
     * 0x7F is written as its UTF-8 bytes, so "é" gives "%C3%A9". The buffer is only created at
     * the first escaped char, so input needing no escaping is returned unchanged.
     */
    public static String escape(String s, CharSet charSet) {
		StringBuffer buf = null;	    
        for(int i = 0; i < s.length(); i ++) {
            int c = s.charAt(i);
            if(charSet.belongs(c)) {
            	if(buf != null) {
            		buf.append((char)c);
            	}
            }
            else {
            	if(buf == null) {
            		buf = new StringBuffer(s.length() + 10);
            		buf.append(s.substring(0, i));
            	}
                
                // a surrogate pair is encoded as the one character it stands for
                int end = Character.isHighSurrogate((char)c) && i + 1 < s.length() ? i + 2 : i + 1;
                for(byte b : s.substring(i, end).getBytes(StandardCharsets.UTF_8)) {
                    c = b & 0xFF;
                    buf.append('%');
                    // keep two hex digits so that unescape can read it back
                    if(c < 16) {
                        buf.append('0');
                    }
                    buf.append(Integer.toString(c, 16).toUpperCase());
                }
                i = end - 1;
            }
        }
        
        return buf == null ? s : buf.toString();
    }
    
    /**
     * Decodes each %XX, e.g. "a%41" gives "aA"; a run of %XX is read as UTF-8, or as one char a
     * byte when it is not UTF-8, so "%C3%A9" and "%E9" both give "é". Throws
     * IllegalArgumentException when a '%' lacks two hex digits, as in "a%2" or "a%zz".
     */
    public static String unescape(String s) {
    	StringBuffer buf = null;
    	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for(int i = 0; i < s.length(); i ++) {
            int c = s.charAt(i);
            int c2 = -1;
            
            if(c == '%') {
                // True when fewer than two chars follow the '%', as in "ab%4".
                if(i > s.length() - 3) {
                    throw new IllegalArgumentException("% not followed by 2 hex chars: '"+s+"\"");
                }
                else try {
                    c2 = Integer.parseInt(s.substring(i + 1, i + 3), 16);                   
                }catch(NumberFormatException e) {
                    throw new IllegalArgumentException("% not followed by 2 hex chars: '"+s+"\"");
                }
            }
            
            if(c2 > -1) {
            	if(buf == null) {
            		buf = new StringBuffer(s.length() - 2);
            		buf.append(s.substring(0, i));
            	}
                
                // Bytes are collected rather than appended at once, so that a multi-byte UTF-8 run
                // such as %C3%A9 is decoded as a whole; i += 2 skips the two hex digits.
                bytes.write(c2);
                i += 2;
            }
            else if(buf != null){
            	// A literal char ends the current run, so the pending bytes are decoded before the
            	// char is appended to keep the order.
            	appendBytes(bytes, buf);
            	buf.append((char)c);
            }
        }
        
        // Flushes any run of escaped bytes that reaches the end of the string.
        if(buf != null) {
        	appendBytes(bytes, buf);
        }
        return buf == null ? s : buf.toString();
    }
    
    /**
     * Decodes the pending bytes with a UTF-8 decoder that reports malformed input instead of
     * replacing it, falls back to ISO-8859-1 (one char a byte) when that fails, and then empties
     * the byte stream for the next run.
     */
    private static void appendBytes(ByteArrayOutputStream bytes, StringBuffer buf) {
        try {
            buf.append(StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(bytes.toByteArray())));
        } catch(CharacterCodingException e) {
            buf.append(new String(bytes.toByteArray(), StandardCharsets.ISO_8859_1));
        }
        bytes.reset();
    }
    
    public static String escapeQuotedString(String s) {
        // With no quote present the same string is returned, and otherwise each '"' becomes \".
        if(s.indexOf('"') == -1) {
            return s;
        }
        
        StringBuffer buf = new StringBuffer(s.length() + 2);
        for(int i = 0; i < s.length(); i ++) {
            int c = s.charAt(i);
            if(c == '"') {
                buf.append("\\\"");
            }
            else {
                buf.append((char)c);
            }
        }
        return buf.toString();
    }
    
    public static String toHexString(String s){
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < s.length(); i++){
            int ch = s.charAt(i);
            sb.append("\\u" + leftPad(Integer.toHexString(ch), '0', 4));
        }
        return sb.toString();
    }
    
    private static String leftPad(String s, char c, int minLen){
        while(s.length() < minLen) 
            s= c + s;
        
        return s;
    }
    
    /**
     * Steps a stack of open delimiters held in states, with pos as the top index. If c closes the
     * delimiter on top, that slot is cleared and pos - 1 is returned; otherwise, if c opens one,
     * its state is pushed at pos + 1 and that index is returned; otherwise -1 is returned. Because
     * '"' both opens and closes, it closes only when a quote is on top. Example: with pos 0, '('
     * stores 2 at states[1] and returns 1, and a following ')' clears it and returns 0. The caller
     * must size states for the deepest nesting.
     */
    public static int nextCtrlStat(int c, int pos, int[] states) {
        for(int i = 0; i < ENDCTRL.length; i ++) { 
            if(c == ENDCTRL[i] && states[pos] == i + 1) {
                states[pos] = 0;
                return --pos;
            }
        }
        
        for(int i = 0; i < STARTCTRL.length; i ++) {
            if(c == STARTCTRL[i]) {
                states[++pos] = i + 1;
                return pos;
            }
        }
        
        return -1;
    }   
    
    public interface CharSet {
        public boolean belongs(int c);
    }
    
    private static Charset charset7bit = Charset.forName("US-ASCII");
    /**
     * Encodes to one byte per char with a strict US-ASCII encoder; the output array is sized to
     * the char count because each ASCII char takes exactly one byte.
     */
    public static byte[] getAsciiBytes(String str) {
		char[] ca = str.toCharArray();
		byte[] ba = new byte[ca.length];
		
		if (ca.length == 0) {
		    return (ba);
		}
        CharsetEncoder ce = charset7bit.newEncoder();
        ce.reset();    
        
        ByteBuffer bb = ByteBuffer.wrap(ba);
        CharBuffer cb = CharBuffer.wrap(ca, 0, ca.length);
        try {
          // A non-ASCII char makes the encoder stop with an unmappable result, which
          // throwException raises and the catch turns into an IllegalStateException.
          CoderResult cr = ce.encode(cb, bb, true);
          if (!cr.isUnderflow())
              cr.throwException();
          cr = ce.flush(bb);
          if (!cr.isUnderflow())
              cr.throwException();
        } catch (CharacterCodingException x) {
          throw new IllegalStateException(x);
        }   
        
        return ba;
      }   
}
