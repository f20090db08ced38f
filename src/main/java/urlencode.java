/**
 * Percent-encodes a fixed set of characters one by one: space, + = : / ? & - # < > ~, CR and LF.
 * All other characters, non-ASCII included, pass through unchanged, and null returns null. For
 * example, "a b&c" becomes "a%20b%26c".
 */
public class urlencode {
public String encode(String src) {    
	
	

	  if (src == null) return null;
	    // The buffer starts at the input length and grows by two characters for each escaped
	    // character.
	    StringBuffer stringbuffer = new StringBuffer(src.length());	
	
	for(int w=0;w<src.length();w++){
	  char c1 = src.charAt(w);
	  switch(c1){
	  case ' ':
		  stringbuffer.append("%20");
		  break;
	  case '+':
		  stringbuffer.append("%2B");
		  break;
	  case '=':
		  stringbuffer.append("%3D");
		  break;
	  case ':':
		  stringbuffer.append("%3A");
		  break;
	  case '/':
		  stringbuffer.append("%2F");
		  break;
	  case '?':
		  stringbuffer.append("%3F");
		  break;
	  case '&':
		  stringbuffer.append("%26");
		  break;
	  case '-':
		  stringbuffer.append("%2D");
		  break;
	  case '#':
		  stringbuffer.append("%23");
		  break;
	  case '<':
		  stringbuffer.append("%3C");
		  break;
	  case '>':
		  stringbuffer.append("%3E");
		  break;
	  case '~':
		  stringbuffer.append("%7E");
		  break;
	  case 13:
		  stringbuffer.append("%0D");
		  break;
	  case 10:
		  stringbuffer.append("%0A");
		  break;
	  default:
		  stringbuffer.append(c1);
	  }
	}
	 
	  return stringbuffer.toString();
	  
	}
}
