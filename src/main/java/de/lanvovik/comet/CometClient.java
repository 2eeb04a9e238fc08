package de.lanvovik.comet;

import de.lanvovik.common.ByteBuffer;
import de.lanvovik.format.TextFormatter;
import de.lanvovik.format.json.model.ActionException;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.format.json.model.JsonParser;
import de.lanvovik.squeezer.Server;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Comet client for a single server, using a reader and a writer thread.
 */
public final class CometClient implements CometListener {
    String userAgent;
    String host;
    String proxyHost;
    String agentSuffix;
    CometEventListener eventListener;
    
	// Connection handling
	String sessionId;
	String clientId;
	String serverAddress;
    boolean stopped = false;
	
	/**
	 * Values used here are 1 for closed, 2 for connecting, 6 while disconnecting, 7 for auth
	 * required and 0 for a reconnect scheduled by server advice. reconnect refuses only when the
	 * state is 5.
	 */
	int state = 1;
	
	Server server;

	private boolean chunked;
	Socket socket;
	private String cometPath = "/cometd";
	
	/**
	 * Shared between the data thread in onData and disconnect, and guarded by its own monitor.
	 */
	private ByteBuffer buffer = new ByteBuffer(16 * 1024);
	private int contentLength = -1;

	SecondaryThread writer;
	private PrimaryThread reader;
	
	LinkedBlockingQueue<String> outbox = new LinkedBlockingQueue<String>();
	LinkedBlockingQueue<String> sendQueue = new LinkedBlockingQueue<String>();
    private Object stateLock = new Object();
    private Object queueLock = new Object();
    /**
     * Guarded by synchronized(subscriptions). Entries are PendingSubscription.
     */
    private ArrayList subscriptions = new ArrayList();
    private Timer timer = new Timer();
    private TimerTask reconnectTask = null;
    /**
     * Backoff starts at 5000 ms and grows by 2500 per retry. connect waits at least 10000 ms, so
     * the first retries still wait 10 s.
     */
    int retryDelay = 5000;
    int retryCount = 0;
	
    ResponseListener handshakeHandler; 
    ResponseListener connectHandler;
    ResponseListener disconnectHandler;
	
    public CometClient(Server server, String userAgent, String host, String proxyHost, String agentSuffix, CometEventListener eventListener) {
    	handshakeHandler = new HandshakeListener(this);
    	connectHandler = new ConnectListener(this);
    	disconnectHandler = new SubscribeListener(this);

		this.server = server;
        this.userAgent = userAgent;
        this.host = host;
        this.proxyHost = proxyHost;
        this.agentSuffix = agentSuffix;
        this.eventListener = eventListener;
	}

	/**
	 * Add a new reciever in order to wait for a proper response message
	 * 
	 * @param subscription
	 * @param handler
	 */
	private void addSubscription(String subscription, int id, boolean sticky, ResponseListener handler) {
		// A null handler registers nothing, so replies to such requests are never delivered.
		if(handler != null) {
			synchronized (subscriptions) {
				subscriptions.add(new PendingSubscription(subscription, id, sticky, handler));
			}
		}
	}
	
	/** Registers the handler for replies on a meta channel; id 0 is never matched by id. */
	void sendMeta(String channel, ResponseListener handler) {
		addSubscription(channel, 0, false, handler);
	}

	/** Forgets the session before a new handshake takes effect. */
	void resetSession() {
		sessionId = null;
		retryCount = 0;
	}

	private void registerHandler(CometRequest request) {
		addSubscription(request.getResponsePath(clientId), request.getId(), request.isSticky(), request.getHandler());
	}

	/**
	 * Remove a reciever, that was registered with {@link #addSubscription(String, int, boolean, ResponseListener)}
	 * 
	 * @param handler
	 */
	public void removeHandler(ResponseListener handler) {
		if(handler != null) {
			synchronized (subscriptions) {
				Iterator iterator = subscriptions.iterator();
				while(iterator.hasNext()) {
					PendingSubscription subscription = (PendingSubscription)iterator.next();
					if(subscription.handler == handler) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Remove all receivers, that had been registered with subscribe('channel').
	 * Use this to avoid accessing a view, that has been recreated
	 * 
	 * @param channel	Channel name to unsubscribe receivers from
	 */
	public void removeByChannel(String channel) {
		if(channel != null) {
			synchronized (subscriptions) {
				Iterator iterator = subscriptions.iterator();
				while(iterator.hasNext()) {
					PendingSubscription subscription = (PendingSubscription)iterator.next();
					if(channel.equals(subscription.channel)) {
						iterator.remove();
					}
				}
			}
		}
	}

	/**
	 * Unsubscribe a listener by an integer id
	 * 
	 * @param subscriptionId
	 */
	@Override
	public void unsubscribe(int subscriptionId) {
		// Ids of zero or below are ignored. A Subscription that was never subscribed still holds
		// -1, so cancelling it removes nothing.
		if(subscriptionId > 0) {
			synchronized (subscriptions) {
				Iterator iterator = subscriptions.iterator();
				while(iterator.hasNext()) {
					PendingSubscription subscription = (PendingSubscription)iterator.next();
					if(subscription.id == subscriptionId) {
						iterator.remove();
					}
				}
			}
		}
	}

	public synchronized boolean reconnect() {
		boolean result = false;
		// Resets the backoff so a manual reconnect starts with fresh counters.
		if(state != 5) {
			retryCount = 0;
			retryDelay = 5000;
			connect();
			result = true;
		}
		return result;
	}

    /**
     * Opens the connection and starts a background thread for 
     * listening to the chunked input.
     */
    private synchronized void connect() {
    	// Make sure old thread is stopped
    	disconnect(false);
    	// Must come after disconnect, which sets stopped to true. This also clears all registered
    	// handlers, so anything registered before connect is dropped.
    	stopped = false;
    	state = 2;
    	sessionId = null;
        
        if(eventListener != null) {
            eventListener.onConnecting(server);
        }
        
		try {
			// Armed before the reader starts, with a delay of never less than 10 s.
			scheduleReconnect(Math.max(retryDelay, 10000));
        	
	        reader = new PrimaryThread(this);
	        reader.start();
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
       
    private void scheduleReconnect(int delay) {
		if(reconnectTask != null) {
			reconnectTask.cancel();
		}
		reconnectTask = new KeepAliveTask(this);
		timer.schedule(reconnectTask, delay);
	}
    
	/**
     * Retries the connection unless it was stopped or is in another state;
     * gives up and disconnects after three attempts.
     */
    final synchronized void retry() {
    	// Only retries from states 0, 1 or 2. Because retryCount is incremented before the test,
    	// there are two reconnects after the first attempt, then it gives up.
    	if((state == 1 || state == 2 || state == 0) && !stopped) {
        	retryDelay += 2500;
        	if(++retryCount < 3) {
        		connect();
        	} else {
        		stopped = true;
        		disconnect(true);
        	}
        } else {
        	retryDelay = 5000;
        	retryCount = 0;
        }
    }

	public synchronized void disconnect(boolean intentional) {
		// Does nothing when already closed, so onClosed is not fired twice.
		if(state != 1) {
			stopped = true;
			state = 6;
			
			if(reconnectTask != null) {
                reconnectTask.cancel();
            }
			if(reader != null) {
				reader.shutdown();
			}
			if(writer != null) {
				writer.shutdown();
			}
			reader = null;
			writer = null;
			socket = null;

			outbox.clear();
			sendQueue.clear();
			synchronized (buffer) {
				buffer.clear();
			}
			synchronized (subscriptions) {
				subscriptions.clear();
			}

			// Set to closed before the listeners run, so a listener may call reconnect.
			state = 1;
            
			if(eventListener != null) {
                eventListener.onClosed(server);
                if(intentional) {
                    eventListener.onDisconnected(server, sessionId);
                }
			}
		}
	}

    /**
     * Called when user/ password are input by user
     *
     * @param user
     * @param password
     */
    public void setCredentials(String user, String password) {
        server.setUsername(user);
        server.setPassword(password);
        // Unlike reconnect(), this keeps the current backoff counters.
        connect();
    }

	public void subscribe(Subscription subscription) {
		subscribeWith(subscription, null);
	}

	public void subscribeWith(Subscription subscription, String channel) {
    	// -1,-1 keeps the Subscription's own paging. channel is sent as the request's player id.
    	PlayerRequest request = subscription.subscribe(new DelegatingListener(this, subscription, channel), -1, -1);
    	sendWith(request, channel);
	}
		
	@Override
	public void send(CometRequest request) {
		// Registered before queuing, so a fast reply finds its handler.
		registerHandler(request);
		enqueueRequest(request.toRequest(clientId));
	}

	public void sendWith(CometRequest request, String playerId, String... arguments) {
		registerHandler(request);
		enqueueRequest(request.toRequestWith(clientId, playerId, arguments));
	}

	public String buildHttpRequest(String data) {
		StringBuilder result = new StringBuilder();
		
			result.append(TextFormatter.format("POST "+ cometPath +" HTTP/1.1\n"));
			result.append(TextFormatter.format("Content-Type: text/json\n"));
			result.append(TextFormatter.format("User-Agent: %s%s\n", userAgent, agentSuffix));
			result.append(TextFormatter.format("Accept-Language: %s\n", Locale.getDefault().getLanguage()));
			result.append(TextFormatter.format("Content-Length: %d\n", data.length()));
			result.append(TextFormatter.format("Host: %s:%d\n", server.getHost(), server.getPort()));
			
			// Apply http-password to Server header
			String authString = server.getAuthToken();
			if(authString != null) {
				result.append(TextFormatter.format("Authorization: Basic %s\n", authString));
			}
		result.append("\n");

	    result.append(data);
	    return result.toString();
	}
	
	/**
	 * Adds a request to the queue
	 * 
	 * @param packet	Will be written to the output stream
	 */
	private void enqueueRequest(String packet) {
		sendQueue.add(packet);
	}

	
	/**
	 * Called with data received by the background thread
	 * 
	 * @param buff
	 * @param read
	 */
	public final synchronized void onData(byte[] buff, int read) {
		// Bytes are appended first. Any incomplete header, body or chunk stays in the buffer until
		// the next call. The client lock is taken before the buffer's, in the order disconnect
		// takes them, because a message may end the session from here.
		synchronized (buffer) {
			
			buffer.append(buff, 0, read);
			synchronized(buffer) {
				// 12 is the length of "HTTP/1.1 200", which parseHeaders needs to cut out the
				// status code.
				if(buffer.getSize() >= 12) {
					// Parse header when available
					if(buffer.startsWith("HTTP/1.1")) {
						// Return immediately if header has not yet arrived
						if(!hasHeaderEnd(buffer)) {
							return;
						}
						
						// Also removes the header bytes from the buffer.
						HashMap values = parseHeaders(buffer);

						// Interesting fields to parse before processing messages
						values.get("Server");
						String transferEncodingStr = (String) values.get("Transfer-Encoding");
						values.get("WWW-Authenticate");
						String resultCodeStr = (String) values.get("resultCode");
						values.get("resultString");
						String lengthStr = (String) values.get("Content-Length");

						// Example: HTTP/1.1 200 OK\r\n
						int resultCode = -1;
						try {
							resultCode = Integer.parseInt(resultCodeStr);
						} catch (Exception e) {
							e.printStackTrace();
						}
						
						// Parse content length if existing
						contentLength = -1;
						if(lengthStr != null) {
							try {
								contentLength = Integer.parseInt(lengthStr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
						// Client is unauthorized
						if(resultCode == 401) {
			                // Returns with any body still in the buffer.
			                state = 7;
			                if(eventListener != null) {
			                    eventListener.onAuthRequired(server);
			                }
							return;
						}
						

						// The header has already been consumed, so the next call skips header
						// parsing and uses the stored contentLength, read as a whole body.
						if(contentLength > 0 && buffer.getSize() < contentLength) {
							chunked = false;
							return;
						}

						// Check for chunked encoding
						if(transferEncodingStr != null && "chunked".equals(transferEncodingStr)) {
							chunked = true;
						} else {
							chunked = false;
						}
					}
					
					if(chunked) {
						int chunkIndex;

						// Consume all complete chunks
						while((chunkIndex = buffer.indexOf("\r\n")) >= 0) {
							String numberStr = buffer.decodeRange(0, chunkIndex);
							
							int chunkLen = -1;
							try {
								chunkLen = Integer.parseInt(numberStr, 16);
							} catch (Exception e) {
								e.printStackTrace();
							}
							
							if(chunkLen < 0) {
								// Malformed chunk size line, drop the unparseable data
								buffer.clear();
								return;
							}
							
							// Waits until the data and both CRLFs are present.
							if(buffer.getSize() - chunkIndex - 4 < chunkLen) {
								return;
							}
							
							String payload = buffer.decodeRange(chunkIndex + 2, chunkLen);
							dispatchJson(payload);
							
							buffer.discardPrefix(chunkIndex + 2 + chunkLen + 2);
						}
					} else if(buffer.getSize() >= contentLength) {
						// Extract packet; what follows it stays for the next response
						String payload = buffer.decodeRange(0, contentLength);
						dispatchJson(payload);
						buffer.discardPrefix(contentLength);
					}
				}
			}
		}
	}

    
	/**
	 * The parser may return one message or a batch array. Array entries that are not objects are
	 * skipped.
	 */
	final void dispatchJson(String packet) {
		Object result;
		try {
			result = new JsonParser(packet).parse();
			if(result instanceof JsonItem) {
				dispatchMessage((JsonItem)result);
			} else if(result instanceof JsonArray) {
				JsonArray packetArray = (JsonArray) result;
				for(int entry = 0; entry < packetArray.length(); entry++) {
	                JsonItem jsonItem = packetArray.getItem(entry);
	                if(jsonItem != null) {
	                	dispatchMessage(jsonItem);
	                }
	            }
			}
        } catch (ActionException e) {
            e.printStackTrace();
        }
	}
	
	
	private void dispatchMessage(JsonItem json) {
		// Establish response's type
		int type = -1;
		// Type 0 is a meta reply carrying "successful"; type 1 is a data message.
		if(json.has("successful")) {
			type = 0;
		} else {
			type = 1;
		}
		
		// Handle errors
		String error = json.getString("error");
		Object dataArray = json.get("data");
		JsonItem advice = json.optItem("advice");

		// Advice of "none" ends the session. Other advice reconnects after the given interval.
		// Without advice the error is put into the data object and delivery continues.
		if(error != null && error.length() > 0) {
			System.out.println(server.getHost() + ": Comet Error: " + json);
			if(advice != null) {
				int interval = advice.getInt("interval");
				
				if("none".equals(advice.getString("reconnect"))) {
					disconnect(true);
					return;
				} else {
					state = 0;
					scheduleReconnect(interval);
					return;
				}
			} else {
				// Add error field to payload, to inform receiver about problems
				if(dataArray instanceof JsonItem) {
					try {
						((JsonItem)dataArray).put("error", error);
					} catch (ActionException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
		// Find responsible subscriptions to deliver the response to
		ArrayList deliveries = new ArrayList(); 
		synchronized (subscriptions) {
            for(Iterator iterator = subscriptions.iterator(); iterator.hasNext();) {
            	PendingSubscription subscription = (PendingSubscription) iterator.next();
				
            	// Extra check to avoid miss firing for channel /slim/request subscription and player responses
            	if((subscription.channel != null && subscription.channel.equals(json.getString("channel")) && subscription.channel.endsWith("/slim/request") == false)
            			|| (subscription.id != 0 && subscription.id == json.getInt("id"))) {
            		deliveries.add(subscription);
            	}
			}
		}
		
		// Deliver messages to subscriptions
        for(Iterator iterator = deliveries.iterator(); iterator.hasNext();) {
        	PendingSubscription subscription = (PendingSubscription) iterator.next();
            if(subscription.handler != null) {
        		switch(type) {
        		case 0:
        			boolean success = json.getBoolean("successful");
        			subscription.handler.onResponse(json, success);
        			// A failed meta reply reaches the handler twice: once through onResponse and
        			// once through onMessage with a prefixed error.
        			if(!success && error != null) {
        				try {
        					if(error.length() > 0) {
        						json.put("error", "Server error: '"+ error +"'");
        						subscription.handler.onMessage(json);
        					}
        				} catch (ActionException e) {
        					e.printStackTrace();
        				}
        			}
        			break;
        		case 1:
        			if(dataArray != null) {
            			if(dataArray instanceof JsonItem) {
            				subscription.handler.onMessage((JsonItem)dataArray);
            			} else if(dataArray instanceof JsonArray) {
            				try {
                                // Turn the array into an Item with a single child
                                subscription.handler.onMessage(new JsonItem().put("dataArray", (JsonArray) dataArray));
                            } catch (Exception e) {
                                System.err.println("Unable to parse: " + json);
                            }
            			}
            		} else {
            			subscription.handler.onMessage(json);
            		}
        			break;
        		}
            }
           
            // Unsubscribe if subscription was a one-shot request
            synchronized (subscriptions) {
	            // Only data messages end a one-shot entry; meta replies leave it in place.
	            if(type == 1 && subscription.oneShot) {
	            	subscriptions.remove(subscription);
				}
            }
		}
	}
	

	/**
	 * Requires a complete header starting with "HTTP/1.1 " and ending in a blank line. For example
	 * "HTTP/1.1 200 OK" gives resultCode "200" and resultString "OK".
	 */
	private static HashMap parseHeaders(ByteBuffer buffer) {
		HashMap values = new HashMap();
		
		synchronized (buffer) {
			int firstLineEnd = buffer.indexOf("\r\n");
			int headerEnd = buffer.indexOf("\r\n\r\n");


			String header = buffer.asString();
			
			// Parse response code, if present in first line
            String head = header;
			
			values.put("resultCode", head.substring("HTTP/1.1 ".length(), "HTTP/1.1 200".length()));
			values.put("resultString", head.substring("HTTP/1.1 200 ".length(), firstLineEnd));
			
			// Example: \nServer: Apache-Coyote/1.1\n
			header = head.substring(firstLineEnd + 2, headerEnd);
			for (String line : header.split("\r\n")) {
				// Lines are split on ": ". A value that itself contains ": " is skipped with a
				// message.
				String[] keyValue = line.split(": ");
				if(keyValue.length == 2) {
					values.put(keyValue[0], keyValue[1]);
				} else {
					System.out.println("Error parsing header field: "+ line);
				}
			}
			// Removes the header and the blank line, leaving only the body.
			buffer.discardPrefix(headerEnd + 4);
		}
		
		return values;
	}
	
	private static boolean hasHeaderEnd(ByteBuffer buffer) {
		boolean result = false;
		synchronized (buffer) {
			int headerEnd = buffer.indexOf("\r\n\r\n");
			
			if(headerEnd >= 0) {
				result = true;
			}
		}
		return result;
	}
	
	@Override
	public String toString() {
		String result = "CometClient for Server: "+ server +"\n";
		result += "State: "+ state +"\n";
		return result;
	}

    public int getState() {
        return state;
    }

	public void subscribeServerStatus(ResponseListener listener) {
        // 41 becomes the "subscribe:41" token. Replies are still matched by the request's own id
        // or response path.
        send(new SubscribeRequest("/slim/serverstatus", "", 41, listener, "serverstatus", "0", "255", "prefs:browseagelimit,noGenreFilter", "playerprefs:playtrackalbum,digitalVolumeControl"));
	}
	
    public void subscribePlayerStatus(String playerId, ResponseListener listener) {
        send(new SubscribeRequest("/slim/playerstatus/" + playerId, playerId, 43, listener, "status", "-", "1", "tags:uBJjKlaxcdy"));
    }
    
	public void subscribeExternalVolume(String playerId, ResponseListener listener) {
        // -1 leaves out the subscribe token.
        send(new SubscribeRequest("/slim/getexternalvolumeinfo/" + playerId, playerId, -1, listener, "getexternalvolumeinfo"));
	}
	
	public void subscribeMenuStatus(String playerId, ResponseListener listener) {
        send(new SubscribeRequest("/slim/menustatus/" + playerId, playerId, -1, listener, "menustatus"));
	}

	/**
	 * Return a server's unique key.
	 * 
	 * @return	Key for entity map/ server identification
	 */
	@Override
	public String getKey() {
		// For example host "media" on port 9000 gives "media,9000".
		return server.getHost() +","+ server.getPort();
	}
}
