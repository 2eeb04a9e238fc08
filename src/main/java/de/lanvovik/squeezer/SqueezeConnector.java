/*
 * Talks to a media server over HTTP: commands are rendered as JSON-RPC slim.request bodies, posted
 * to /jsonrpc.js, and the reply is streamed through a Jackson parser handed to the caller at the
 * "result" field. sendHttpRequest owns URL building, timeouts and credentials (Basic auth or a
 * session cookie for the hosted service), postJsonRpc adds the JSON framing, and the public
 * methods build command lists and read the returned parser. Fire-and-forget commands run through
 * CommandThread and ArgCommandThread.
 */
package de.lanvovik.squeezer;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.codec.net.URLCodec;

import de.lanvovik.common.ByteBuffer;
import de.lanvovik.common.ByteUtils;
import de.lanvovik.common.MacAddress;
import de.lanvovik.player.json.Base64Encoder;
import de.lanvovik.player.json.JsonValues;

public final class SqueezeConnector
{
	private String host= null;
	private int port= 0;
	private String user= null;
	private String password= null;
	/**
	 * Session cookie for the hosted service, filled lazily by loginForCookie and reused by later
	 * requests; the sentinel "ERROR_CONNECTING" marks a failed login and triggers another attempt
	 * on the next request.
	 */
	private String cookie= null;
	private org.codehaus.jackson.JsonFactory jsonFactory= new org.codehaus.jackson.JsonFactory();
	private int connectTimeout;
	private int readTimeout;
	
	public SqueezeConnector()
	{}

	private SqueezeConnector(String host, int port, String user, String password, int connectTimeout, int readTimeout)
	{ this.host= host;
	  this.port= port;
	  this.user= user;
	  this.password= password;
	  // Non-positive timeouts pick defaults: 20000 ms connect for hosts Server.isMySqueezeboxHost
	  // accepts, else 10000 ms, and 30000 ms read.
	  if (connectTimeout>0)
	    this.connectTimeout= connectTimeout;
	  else
	  { if (Server.isMySqueezeboxHost(host))
	      this.connectTimeout= 20000;
	    else
	      this.connectTimeout= 10000;
	  }
	  if (readTimeout>0)
	    this.readTimeout= readTimeout;
	  else
	    this.readTimeout= 30000;
	}
	
	private SqueezeConnector(Server server, int connectTimeout, int readTimeout)
	{ this(server.getHost(),server.getPort(),server.getUsername(),server.getPassword(),connectTimeout,readTimeout);
	}
	
	public SqueezeConnector(Server server)
	{ this(server,0,0);
	}
	
	public SqueezeConnector(String host, int port, String user, String password)
	{ this(host,port,user,password,0,0);
	}
	
	public final void setHost(String host)
	{ this.host= host;
	}

	public final void setPort(int port)
	{ this.port= port;
	}
	
	public final void setUser(String user)
	{ this.user= user;
	}
	
	public final void setPassword(String password)
	{ this.password= password;
	}

	/**
	 * For player "aa:bb" and commands ["a","b"] the body is
	 * {"id":1,"method":"slim.request","params":["aa:bb",["a","b"]]}; a null player becomes the
	 * empty string "" for server-wide queries.
	 */
	private CommandResult sendPlayerCommand(String playerMac, String jsonCommands)
	{
		final StringBuilder jsonRequest= new StringBuilder();
		jsonRequest.append("{\"id\":1,\"method\":\"slim.request\",\"params\":[");
		if (playerMac!=null)
		{ jsonRequest.append("\"");
		  jsonRequest.append(playerMac);
		  jsonRequest.append("\"");
		}
		else
		 jsonRequest.append("\"\"");
		jsonRequest.append(",");
		jsonRequest.append(jsonCommands);
		jsonRequest.append("]}");
		return postJsonRpc(jsonRequest.toString());
	}
	
	CommandResult sendWithCriteria(String playerMac, SearchCriteria criteria)
	{ return sendPlayerCommand(playerMac,criteria.toJson());
	}
	
	CommandResult sendWithParam(String playerMac, SearchCriteria criteria, String param)
	{ return sendPlayerCommand(playerMac,criteria.toJsonWith(param));
	}
		
	private static boolean isMySqueezeboxUrl(URL url)
	{ return url.getHost().toLowerCase().endsWith("mysqueezebox.com");
	}

	private CommandResult sendQuery(SearchCriteria criteria, String... commands)
	{ return sendPlayerCommand(null,criteria.toJsonArray(commands));
	}

	private void dispatchNonBlocking(String playerMac, SearchCriteria criteria, String argument)
	{ new ArgCommandThread(this,"dispatchNonBlockingCommand",playerMac,criteria,argument).start();
	}

	/**
	 * Returns code 3 without any network call when host is empty or port is 0; otherwise the
	 * status comes from the HTTP call and, on success, the payload is a JsonParser placed on the
	 * value of the top-level "result" field.
	 */
	private CommandResult postJsonRpc(String body)
	{
		CommandResult result;
		final boolean initialized= (port!=0 && host!=null && host.length()>0);
		if (!initialized)
		{ result= new CommandResult(null, 3, "Error: SqueezeConnector not initialized (you need to set server/ip)");
			return result;
		}
		
		try
		{
			final String url= "http://" + host + ":" + port + "/jsonrpc.js";
			CommandResult httpResult= sendHttpRequest(url,body,-1,-1);
			result= new CommandResult();
			result.copyStatusFrom(httpResult);
			final BufferedInputStream bufferedInputStream= (BufferedInputStream)httpResult.getPayload();
			
			if (bufferedInputStream!=null)
			{
				final org.codehaus.jackson.JsonParser toplevelParser= jsonFactory.createJsonParser(bufferedInputStream);
				if (toplevelParser.nextToken()==org.codehaus.jackson.JsonToken.START_OBJECT)
				{
					// Walks the top-level members; non-null "error" text is kept as an extra, and
					// other members are skipped whole so their nested names are not read as
					// top-level ones.
					while(toplevelParser.nextToken()!=null && toplevelParser.getCurrentToken()!=org.codehaus.jackson.JsonToken.END_OBJECT)
					{
						final String name= toplevelParser.getCurrentName();
						toplevelParser.nextToken();
						if ("error".equals(name))
						{
							if (toplevelParser.getText()!=null && !"null".equals(toplevelParser.getText()))
							{
								result.putExtra("error",toplevelParser.getText());
								System.out.println("SqueezeCommander Warning: Error field found: "+toplevelParser.getText());
							}
						}
						else if ("result".equals(name))
						{
							// Returning here hands the still-open parser and stream to the caller,
							// which reads the result from the current token onward.
							result.setPayload(toplevelParser);
							/* Caution:
							 * DO NOT CLOSE toplevelParser,
							 * DO NOT CLOSE bufferedInputStream
							 * !
							 */
							return result;
						}
						else
							toplevelParser.skipChildren();
					}
				}
				// Reached only when no "result" member exists; the payload stays null and the HTTP
				// status is kept.
				bufferedInputStream.close();
			}
		}
		catch(Exception ex)
		{ ex.printStackTrace();
			// Parse or stream errors replace the whole result with code 4, dropping any error
			// extra.
			result= new CommandResult(null, 4,"Exception catched: "+ex.getMessage());
		}
		return result;
	}

	//--- commands ------------------------------------------------------------

	public final ListResult getTitles(int startRow, int maxItemCount, HashMap commandMap, String tags)
	{ 
		final ArrayList items= new ArrayList();
		
		// The command list is positional: start row and count first, then key:value filters from
		// commandMap, skipping null values and a "tags" entry when the tags argument is given.
		// Example: 0, 50, {artist_id:"5"}, tags "al" gives
		// "0","50","artist_id:5","tags:al","sort:tracknum" after the criteria tags.
		final ArrayList commands= new ArrayList();
  	commands.add(""+startRow);
  	commands.add(""+maxItemCount);
		for(Map.Entry entry: (Set<Map.Entry>)commandMap.entrySet()) {
			final String key= (String)entry.getKey();
			final String value= (String)entry.getValue();
			if (tags!=null && "tags".equals(key))
				;
			else if (value==null)
				;
			else
				commands.add(key+":"+value);
		}
		if (tags!=null)
			commands.add("tags:"+tags);
		// The default sort is added only when the map has no "sort" key; a key mapped to null
		// suppresses both the default and any sort filter.
		if (!commandMap.containsKey("sort"))
			commands.add("sort:tracknum");
		final CommandResult cmdResult= sendQuery(Commands.songsCommand,(String[])commands.toArray(new String[0]));
		
		final org.codehaus.jackson.JsonParser parser= (org.codehaus.jackson.JsonParser)cmdResult.getPayload();
		// Without a payload the count is 0 and items stays empty, while the HTTP status is still
		// reported.
		final int length= (parser!=null)?JsonValues.parseList(parser,"titles_loop",items,Song.class):0;
		return new ListResult(length,items,cmdResult.getCode(),cmdResult.getMessage());
	}

	public final ListResult getPlaylistTracks(int startRow, int maxItemCount, HashMap commandMap, String tags)
	{ 
		final ArrayList items= new ArrayList();
		
		final ArrayList commands= new ArrayList();
  	commands.add(""+startRow);
  	commands.add(""+maxItemCount);
  	// Unlike getTitles, a null commandMap is allowed here and no default sort is added.
  	if (commandMap!=null)
  	{
  		for(Map.Entry entry: (Set<Map.Entry>)commandMap.entrySet()) {
				final String key= (String)entry.getKey();
				final String value= (String)entry.getValue();
				if (tags!=null && "tags".equals(key))
					;
				else if (value==null)
					;
				else
					commands.add(key+":"+value);
			}
  	}
		if (tags!=null)
			commands.add("tags:"+tags);
		final CommandResult cmdResult= sendQuery(Commands.playlistsTracksCommand,(String[])commands.toArray(new String[0]));
		
		final org.codehaus.jackson.JsonParser parser= (org.codehaus.jackson.JsonParser)cmdResult.getPayload();
		final int length= (parser!=null)?JsonValues.parseList(parser,"playlisttracks_loop",items,Song.class):0;
		return new ListResult(length,items,cmdResult.getCode(),cmdResult.getMessage());
	}

	public final ListResult getFolders(int startRow, int maxItemCount, HashMap commandMap, String tags)
	{
		final ArrayList items= new ArrayList();
		
		final ArrayList commands= new ArrayList();
  	commands.add(""+startRow);
  	commands.add(""+maxItemCount);
  	if (commandMap!=null)
  	{
  		for(Map.Entry entry: (Set<Map.Entry>)commandMap.entrySet()) {
				final String key= (String)entry.getKey();
				final String value= (String)entry.getValue();
				if (tags!=null && "tags".equals(key))
					;
				else if (value==null)
					;
				else
					commands.add(key+":"+value);
			}
  	}
		if (tags!=null)
			commands.add("tags:"+tags);
		final CommandResult cmdResult= sendQuery(Commands.musicFolderCommand,(String[])commands.toArray(new String[0]));
		
		final org.codehaus.jackson.JsonParser parser= (org.codehaus.jackson.JsonParser)cmdResult.getPayload();
		final int length= (parser!=null)?JsonValues.parseList(parser,"folder_loop",items,Item.class):0;
		return new ListResult(length,items,cmdResult.getCode(),cmdResult.getMessage());
	}

	public final CommandResult getTrackInfo(int trackId)
	{
		CommandResult cmdResult= sendWithParam(null,Commands.songInfoCommand,"track_id:"+trackId);
		
		final org.codehaus.jackson.JsonParser parser= (org.codehaus.jackson.JsonParser)cmdResult.getPayload();
		try
		{
			if (parser!=null)
			{
				//scan the result fields until the 'songinfo_loop' array is reached
				while(true)
				{
					// Each pass reads a field name and advances to its value; only a START_ARRAY
					// under songinfo_loop ends the scan, with a Song built from the parser and the
					// query status copied.
					if (parser.nextToken()==org.codehaus.jackson.JsonToken.END_OBJECT)
						break;
					final String name= parser.getCurrentName();
					parser.nextToken();
					if ("songinfo_loop".equals(name))
					{
						if (parser.getCurrentToken()==org.codehaus.jackson.JsonToken.START_ARRAY)
						{
							return new CommandResult(new Song(parser),cmdResult);
						}
					}
				}
			}
		}
		catch(Exception ex)
		{ ex.printStackTrace();
		}
		// Null when there is no payload, the object ends without that array, or parsing throws;
		// callers must check for it.
		return null;
	}
	
	
  public final void play(String playerMac)
	{
  	SearchCriteria stat= Commands.playCommand;
  	// Starts a new thread per call; the reply and any error code are discarded.
  	new CommandThread(this,"dispatchNonBlockingCommand",playerMac,stat).start();
	}

  /**
   * Sends the criteria tags plus argument "1" in the background.
   */
  public final void pause(String playerMac)
	{ dispatchNonBlocking(playerMac,Commands.pauseCommand,"1");
	}

	public final CommandResult getPlayerMode(String playerMac)
	{
		CommandResult cmdResult= sendWithCriteria(playerMac,Commands.modeCommand);
		// The payload becomes the Integer mode that parsePlaybackMode derives from the "_mode"
		// field; code and message are copied from the query.
		return new CommandResult(Integer.valueOf(JsonValues.parsePlaybackMode(JsonValues.readStringField((org.codehaus.jackson.JsonParser)cmdResult.getPayload(),"_mode"))),cmdResult);
	}
	
  public final void setVolume(String playerMac, int volume)
	{
  	String commandStr= ""+volume;
  	dispatchNonBlocking(playerMac,Commands.mixerVolumeCommand,commandStr);
	}

	public final CommandResult getVolume(String playerMac)
	{
		CommandResult cmdResult= sendWithParam(playerMac,Commands.mixerVolumeCommand,"?");
		return new CommandResult(Integer.valueOf(JsonValues.parseIntField((org.codehaus.jackson.JsonParser)cmdResult.getPayload(),"_volume")),cmdResult);
	}
	
	public final CommandResult sendQuick(String path)
	{
		// Uses fixed 5000 ms connect and 10000 ms read timeouts and a GET, since body is null; the
		// payload is the raw buffered stream, which the caller then owns.
		return sendHttpRequest(path,null,5000,10000);
	}

	private CommandResult sendHttpRequest(String path, String body, int connectTimeout, int readTimeout)
	{ 
		CommandResult result;
		OutputStreamWriter wout= null;
		try
		{
			final String urlStr;
			if (path!=null && !path.startsWith("http://"))
			{
				if (path.startsWith("/"))
					urlStr= "http://" + host + ":" + port + path;
				else
					urlStr= "http://" + host + ":" + port + "/" + path;
			}
			else
				urlStr= path;
			final URL url= new URL(urlStr);
			final HttpURLConnection httpUrlConnection= (HttpURLConnection)url.openConnection();
			boolean errorConnecting= false;
			
			// Credentials are attached only when the URL's host equals the configured host, so
			// absolute URLs to other hosts go out without them.
			if (url.getHost().equals(host))
			{
				if (isMySqueezeboxUrl(url))
				{
					// The login runs only when no cookie is cached or the last login failed; a
					// cached cookie is reused without re-checking.
					if (cookie==null || "ERROR_CONNECTING".equals(cookie))
						this.cookie= loginForCookie(host,user,password);
					if (cookie!=null && !"ERROR_CONNECTING".equals(cookie))
					{
						httpUrlConnection.setRequestProperty("Cookie",cookie);
						httpUrlConnection.setRequestProperty("Pragma","no-cache");
						httpUrlConnection.setRequestProperty("Cache-Control","no-cache");
						httpUrlConnection.setRequestProperty("Content-Type","application/json");
					}
					else
					{ errorConnecting= true;
					}
				}
				else
				{
					final String localUser= user;
					final String localPassword= password;
					// Basic auth needs both user and password non-empty; the header value is
					// "Basic " plus Base64 of user:password.
					if (localUser!=null && localUser.length()>0 && localPassword!=null && localPassword.length()>0)
						httpUrlConnection.setRequestProperty("Authorization","Basic "+Base64Encoder.encode(localUser+":"+localPassword));
				}
			}

			if (errorConnecting)
			{
				// A failed login's sentinel maps to code 1 (connection problem); a login that
				// returned no session cookie maps to code 2 (authorization required).
				if ("ERROR_CONNECTING".equals(cookie))
					result= new CommandResult(null,1,"Connection failed");
				else
					result= new CommandResult(null,2,"Connection failed");
			}
			else
			{
				// A non-negative argument wins, including 0, which HttpURLConnection treats as no
				// timeout; -1 falls back to the instance value, then to 20000 or 10000 ms by host.
				if (connectTimeout>=0)
					httpUrlConnection.setConnectTimeout(connectTimeout);
				else
				{ if (this.connectTimeout>0)
						httpUrlConnection.setConnectTimeout(this.connectTimeout);
					else if (isMySqueezeboxUrl(url))
						httpUrlConnection.setConnectTimeout(20000);
					else
						httpUrlConnection.setConnectTimeout(10000);
				}

				if (readTimeout>=0)
					httpUrlConnection.setReadTimeout(readTimeout);
				else
				{ if (this.readTimeout>0)
						httpUrlConnection.setReadTimeout(this.readTimeout);
					else
						httpUrlConnection.setReadTimeout(30000);
				}

				//check if to send a POST
				if (body!=null && body.length()>0)
				{
					httpUrlConnection.setDoOutput(true);
					wout= new OutputStreamWriter(httpUrlConnection.getOutputStream());
					wout.write(body);
					wout.flush();
				}

				// Reading the response code sends the request and waits for the headers, so both
				// timeouts apply here.
				final int responseCode= httpUrlConnection.getResponseCode();
				final String responseMessage= httpUrlConnection.getResponseMessage();
				
				// Only 200 yields a payload, the body stream buffered with 8192 bytes and left
				// open for the caller; 401 maps to code 2, any other status to 4.
				if (responseCode==200)
					result= new CommandResult(new BufferedInputStream(httpUrlConnection.getInputStream(), 8192),0,responseMessage);
				else if (responseCode==401)
					result= new CommandResult(null,2,responseMessage);
				else
					result= new CommandResult(null,4,responseMessage);
			}
		}
		catch(Exception ex)
		{ ex.printStackTrace();
			// Malformed URLs and I/O failures map to code 1 with the exception message.
			result= new CommandResult(null,1,ex.getMessage());
		}
		finally
		{
			if (wout!=null)
			{
				try
				{ wout.close();
				}
				catch(IOException ioex)
				{ ioex.printStackTrace();
				}
			}
		}
		return result;
	}

  /* Connects to the given server with short timeouts and stores its version,
   * its capabilities and the connection state in it.
   */
	public final static CommandResult initializePlayer(Server server)
	{
		CommandResult result= new CommandResult();
    if (server!=null)
    {
	  	final long start= System.currentTimeMillis();
    	try
    	{
	  	  final long start2= System.currentTimeMillis();
	  		// Probes with 2500 ms timeouts so an unreachable server fails fast.
	  		final SqueezeConnector conn= new SqueezeConnector(server,2500,2500);
	  		final CommandResult serverResult= conn.sendWithCriteria(null, Commands.serverStatusCommand);
	  		ServerStatus status;
	  	  // A missing payload keeps the HTTP status but no ServerStatus, which later sets flag 4
	  	  // when the code is 0.
	  	  if (serverResult==null || serverResult.getPayload()==null)
	  	    result= new CommandResult(null, serverResult);
	  	  else
	  	  { status= new ServerStatus((org.codehaus.jackson.JsonParser)serverResult.getPayload());
	  	    result= new CommandResult(status,serverResult);
	  	  }
	  	  status= (ServerStatus)result.getPayload();
	  	  if (result.getCode()==0 && status!=null) {
	  		// Store version info.
	  	  server.setState(status.getVersion());
	  	  
		    // The capability query lists trackstat and getrating followed by "?", and its "_can"
		    // boolean becomes the server's connected state.
		    final String commands[]= {"trackstat","getrating"};
		    final ArrayList cmdsToCheck= new ArrayList();
  	    for(String cmd: commands)
  	      cmdsToCheck.add(cmd);
  	    cmdsToCheck.add("?");
				CommandResult canResult= conn.sendQuery(Commands.canCommand, (String[])cmdsToCheck.toArray(new String[0]));
				boolean canArray= JsonValues.parseBooleanField((org.codehaus.jackson.JsonParser)canResult.getPayload(),"_can");
				final CommandResult canCheckResult= new CommandResult(Boolean.valueOf(canArray),canResult);
					boolean checkConnection=((Boolean)(canCheckResult.getPayload())).booleanValue();
					server.setConnected(checkConnection);
	  		  }

		  	  // Flags record the outcome: the status code, 4 when code 0 came without a status, or
		  	  // 1 when an exception escapes.
		  	  if (result.getCode()==0 && status==null)
		  	    server.setFlags(4);
		  	  else
		  	    server.setFlags(result.getCode());
		    }
	  	  catch(Exception ex)
	  	  { ex.printStackTrace();
	  	    final long now= System.currentTimeMillis();
	  	    server.setFlags(1);
	  	  }
	    }
	    return result;
	}
	
	/**
	 * Sends a HEAD request to the hosted login page over HTTPS with URL-encoded credentials and
	 * returns the first Set-Cookie segment starting with the session name, e.g.
	 * "sdi_squeezenetwork_session=abc"; on I/O failure returns "ERROR_CONNECTING", otherwise null
	 * when no such cookie arrives.
	 */
	private static String loginForCookie(String host, String user, String password)
	{ 
		String cookie= null;
		try
		{
			final String loginUrl= "https://"+host+"/user/login?email="+new URLCodec().encode(user)+"&password="+new URLCodec().encode(password);
			final URL url= new URL(loginUrl);
			// setFollowRedirects is static and affects every HttpURLConnection created later in
			// the JVM; here it keeps the login reply's own Set-Cookie header from being lost to a
			// redirect.
			HttpURLConnection.setFollowRedirects(false);
			final HttpURLConnection httpUrlConnection= (HttpURLConnection)url.openConnection();
			httpUrlConnection.setConnectTimeout(20000);
			httpUrlConnection.setReadTimeout(30000);
			httpUrlConnection.setRequestMethod("HEAD");
			httpUrlConnection.connect();
			final String cookieField= httpUrlConnection.getHeaderField("Set-Cookie");
			if (cookieField!=null)
			{
				final StringTokenizer tokenizer= new StringTokenizer(cookieField,";");
				while(tokenizer.hasMoreTokens())
				{ final String token= tokenizer.nextToken();
					if (token.startsWith("sdi_squeezenetwork_session"))
					{ cookie= token;
						break;
					}
				}
			}
		}
		catch(IOException ioex)
		{ ioex.printStackTrace();
			cookie= "ERROR_CONNECTING"; 
		}
		catch(Exception ex)
		{ ex.printStackTrace();
		}

		return cookie;
	}
		
	/**
	 * Sends a Wake-on-LAN magic packet over UDP to address:port, sized as 102 = 6 header bytes
	 * plus the 6-byte MAC sixteen times; a null mac does nothing and failures are only printed.
	 */
	public static void wakeOnLan(String mac, String address, int port)
	{
		if (mac!=null)
		{
			final byte[] macBuffer= ByteUtils.parseMacAddress(mac);
			final MacAddress macAddress= new de.lanvovik.common.MacAddress((byte) 0xff);
			try
			{
				final InetAddress inetAddress= java.net.InetAddress.getByName(address);
			  final ByteBuffer buffer= new ByteBuffer(102);
			  buffer.append(macAddress.getBytes());
			  for(int i=0;i<16;i++)
			    buffer.append(macBuffer); //16 times the MAC address bytes
			  java.net.DatagramPacket dpt= new java.net.DatagramPacket(buffer.toArray(), buffer.getSize(), inetAddress, port);
			  java.net.DatagramSocket dsk= new java.net.DatagramSocket();
			  dsk.send(dpt);
			  dsk.close();
			}
			catch(Exception ex)
			{ ex.printStackTrace();
			}
		}
	}
	
	
}
