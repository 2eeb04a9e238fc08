/*
 * Holds a tag list pre-rendered as quoted, comma-separated JSON strings and turns it, plus
 * optional trailing commands, into the JSON array placed in a request's params.
 */
package de.lanvovik.squeezer;

public final class SearchCriteria
{
	private int minPage= 0;
	private int maxPage= Integer.MAX_VALUE;
	private String tagsJson;

	/**
	 * Constructor that initializes full page and no tags
	 */
	public SearchCriteria() {
	}
	
	public SearchCriteria(int minPage, int maxPage, String... tags)
	{ this.minPage= minPage;
	  this.maxPage= maxPage;
	  final StringBuilder tagsJson= new StringBuilder();
	  for(String tag: tags)
	  { if (tagsJson.length()>0) tagsJson.append(",");
	    tagsJson.append("\"");
	    tagsJson.append(tag);
	    tagsJson.append("\"");
	  }
	  // For tags "players","0" this yields "players","0" without brackets; no tags gives an empty
	  // string, whereas the no-argument constructor leaves tagsJson null.
	  this.tagsJson= tagsJson.toString();
	}
	
	public SearchCriteria(String... tags) {
		this(0,Integer.MAX_VALUE,tags);
	}
	
	public SearchCriteria(int minPage, String... tags) {
		this(minPage,Integer.MAX_VALUE,tags);
	}
	
	public final String toJson() {
		return toJsonArray();
	}
	
	public final String toJsonWith(String tag) {
		return toJsonArray(tag);
	}
	
	public final String toJsonArray(String... commands) {
		StringBuilder commandBuffer= new StringBuilder(64);
		
		commandBuffer.append("[");
		boolean started= false;
		if (tagsJson!=null)
		{ commandBuffer.append(tagsJson);
		  // started becomes true only for non-empty tags, so no leading comma is written; null
		  // commands are skipped, so toJsonWith(null) gives just the tags, e.g. ["players","0"].
		  started= tagsJson.length()>0;
		}
		for(String command: commands)
		{ if (command!=null)
		  { if (started)
		      commandBuffer.append(",");
		  	commandBuffer.append("\"");
		  	commandBuffer.append(command);
		  	commandBuffer.append("\"");
		  	started= true;
		  }
		}
		commandBuffer.append("]");
		return commandBuffer.toString();
	}

	public final String toString()
	{ return "[SC:"+tagsJson+", minP="+minPage+", maxP="+maxPage+"]";
	}
}
