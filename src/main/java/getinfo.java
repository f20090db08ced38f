public class getinfo {
// returns the text between <var> and </var> in str, or null
	public String value(String var,String str){
		String startTag = "<"+var+">";
        String endTag = "</"+var+">";
		int startpos=0;
		int endpos;
    	String value=null;    
    	if(str!=null){
    	    // Only the first occurrence of each tag counts: "<a>x</a>" gives "x". An end tag
    	    // placed before the start tag makes substring throw.
    	    startpos = str.indexOf(startTag,0);
    	    endpos = str.indexOf(endTag, 0);
	    if(startpos !=-1 && endpos!=-1)
    		value=str.substring(startpos+startTag.length(),endpos);	
    	}
	return value;
	}
}
