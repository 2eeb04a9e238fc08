/*
 * Parses server version strings into a list of integers and orders them part by part, treating
 * missing parts as zero; two helpers compare against fixed 7.x releases.
 */
package de.lanvovik.squeezer;

import java.util.ArrayList;

public final class Version
implements Cloneable,Comparable
{
	private ArrayList parts= new ArrayList();
	
	public Version() {
		parts.add(Integer.valueOf(0));
		parts.add(Integer.valueOf(0));
		parts.add(Integer.valueOf(0));
	}
	
	private Version(Version src) {
		parts.addAll(src.parts);
	}
	
	/** 
	 * @param s The given String has to be one of the following formats:
	 *  a) null
	 *  b) "SN rXXXX"
	 *  c) "a.b.c"
	 */
	public Version(String s) {
		// A null string leaves parts empty, which compares like 0.0.0 and prints as an empty
		// string.
		if (s==null) //null is OK at this point
			return;

		//"SN r12345"
		if (s.startsWith("SN r"))
		{ try
		  { String sTmp= s.replace("SN r","");
		    parts.add(Integer.valueOf(Integer.parseInt(sTmp)));
		  }
		  catch(NumberFormatException nfe)
		  { nfe.printStackTrace();
		    // An unparsable revision becomes Integer.MAX_VALUE, so it ranks above every 7.x
		    // release.
		    parts.add(Integer.valueOf(Integer.MAX_VALUE));
		  }
				
			return;
		}
		
		//"a.b.c"
		String[] partsArray= s.split("\\.");
		for(String part: partsArray) {
			try
			{ parts.add(Integer.valueOf(Integer.parseInt(part)));
			}
			catch(NumberFormatException nfe)
			{ nfe.printStackTrace();
				// Parsing stops at the first non-numeric part but keeps those before it, so
				// "7.6.b" becomes [7,6].
				return;
			}
		}
	}
	
	/** Compares this Version with the version (7,minor,0).
	 *  @param minor A minor version number to compare with.
	 *  @return
	 *  <dl>
	 *   <dt>-1 when this version is before (7,minor,0)
	 *   <dd>0 when this version is (7,minor,0)
	 *   <dd>1 when this version is after (7,minor,0)
	 *  </dl>
	 */
	private int compareToMinor(int minor) {
		final Version fixedVersion= new Version();
		final ArrayList fixedParts= fixedVersion.parts;
		final ArrayList parts= this.parts;
		final int fixedPartsSize= fixedParts.size();
		final int partsSize= parts.size();
		
		// The loop runs at least three times because fixedVersion has three parts; for parts [7,4]
		// and minor 6 it returns -1 at index 1, and a revision [12345] returns 1 at index 0.
		for(int i= 0, n= Math.max(partsSize,fixedPartsSize); i< n; i++) {
			int ai;
			if (i<partsSize)
				ai= ((Integer)parts.get(i));
			else
				ai= 0;
			
			int bi;
			switch(i)
			{ case 0:
					bi= 7;
					break;
				case 1:
					bi= minor;
					break;
				case 2:
					bi= 0;
					break;
				default:
					bi= 0;
			}
				
			if (ai<bi)
				return -1;
			if (ai>bi)
				return 1;
		}
		return 0;
	}
	
	public final int compareTo(Object obj) {
		final ArrayList aParts= this.parts;
		final Version bVersion= (Version)obj;
		final ArrayList bParts= bVersion.parts;
		final int aPartsSize= aParts.size();
		final int bPartsSize= bParts.size();
		
		// Shorter lists are padded with zeros, so 7.6 and 7.6.0 compare equal.
		for(int i= 0, n= Math.max(aPartsSize,bPartsSize); i< n; i++) {
			int ai;
			if (i<aPartsSize)
				ai= ((Integer)aParts.get(i));
			else
				ai= 0;
			
			int bi;
			if (i<bPartsSize)
				bi= ((Integer)bParts.get(i));
			else
				bi= 0;
				
			if (ai<bi)
				return -1;
			if (ai>bi)
				return 1;
		}
		return 0;
	}
	
	public final boolean isVersion76OrNewer() {
		return this.compareToMinor(6)>=0;
	}
	
	public final boolean isBeforeVersion74() {
		return this.compareToMinor(4)<0;
	}
	
	public final Object clone() {
		// The copy gets its own list; the Integer elements are immutable.
		return new Version(this);
	}
	
	public final String toString() {
		StringBuffer buffer= new StringBuffer();
		
		for(int value: (ArrayList<Integer>)parts) {
			if (buffer.length()>0)
				buffer.append(".");
			buffer.append(value);
		}
		return buffer.toString();
	}
	
}
