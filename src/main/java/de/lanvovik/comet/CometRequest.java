/*
 * Builds one cometd JSON message for a server command and carries what CometClient needs to route
 * the reply. The constructor quotes the fixed fragments into a comma list and takes a new id.
 * toRequestWith fills %s placeholders from the arguments, appends the rest and an optional
 * subscribe tag, then wraps it all with channel, id and response path. getResponsePath yields that
 * same response path, so the handler is registered under the channel the reply uses.
 */
package de.lanvovik.comet;

import de.lanvovik.common.NetworkUtils;
import de.lanvovik.format.TextFormatter;
import java.util.concurrent.atomic.AtomicInteger;

public class CometRequest {
	private String payload;
	
	private int id;
	
	private String suffix;
	private String channel;
	private String defaultPath;
	/**
	 * Zero or more adds a final "subscribe:N" element to the request list; a negative value adds
	 * none.
	 */
	private int subscriptionId;
	private boolean sticky;
	private ResponseListener handler;
	
	/**
	 * Static, so ids are unique per process; incrementAndGet starts at 1, so no request uses id 0,
	 * which CometClient never matches by id.
	 */
	private static AtomicInteger nextId = new AtomicInteger(0);
	
	public CometRequest(String suffix, String channel, String defaultPath, int subscribeId, boolean sticky, ResponseListener handler, String... fragments) {
		this.id = nextId.incrementAndGet();
		
		StringBuilder fragmentString = new StringBuilder();
		
		// Null fragments are dropped; e.g. "power", null, "1" gives the payload "power","1".
		for(String s: fragments) {
			if(s != null) {
				if(fragmentString.length()>0) {
					fragmentString.append(",");
				}
				
				fragmentString.append(quoteJson(s));
			}
		}

		this.payload = fragmentString.toString();
		this.suffix = suffix;
		this.channel = channel;
		this.defaultPath = defaultPath;
		subscriptionId = subscribeId;
		this.sticky = sticky;
		this.handler = handler;
	}

	public final String toRequest(String clientId) {
		// defaultPath fills the player slot: SubscribeRequest stores its player id there and
		// PlayerRequest stores null, which is sent as an empty string.
		return toRequestWith(clientId, defaultPath);
	}

	/**
	 * Use this in case of SqueezeServer cometd requests
	 * 
	 * @param clientId		The clientId returned from the handshake or reconnect request
	 * @param playerId		The playerId registered in the request
	 * @param arguments		Full argument list divived into different strings: ["a", "b", "c"] - not ["a", "b c"]!
	 * @return				Full json string, ready to be send via HTTP + cometd
	 */
    public final String toRequestWith(String clientId, String playerId, String... arguments) {
        StringBuilder stringBuilder = new StringBuilder();

        int mandatoryFields = NetworkUtils.countOccurrences(payload, "%s");
        if(mandatoryFields > 0) {
            if(arguments == null || arguments.length < mandatoryFields) {
                // In that case only this error is logged, the fixed part is left out, and the
                // message is still built.
                System.err.println("ERROR: Not enough parameters! Fragment=" + payload + ", mandParams=" + mandatoryFields + ", params=" + (arguments!=null?arguments.length:"null"));
            } else {
			    // Each argument is escaped as a JSON string, as the extra arguments are below.
			    Object[] values = new Object[arguments.length];
			    // Placeholders sit inside already quoted fragments, so each argument is escaped
			    // and then stripped of its own outer quotes; e.g. the argument a"b is inserted as
			    // a\"b.
			    for(int a = 0; a < values.length; a++) {
			        String quoted = quoteJson(arguments[a]);
			        values[a] = quoted == null ? null : quoted.substring(1, quoted.length() - 1);
			    }
			    stringBuilder.append(TextFormatter.format(payload, values));
            }
		} else {
			stringBuilder.append(payload);
		}

        // skip already used arguments by %s
        for(int f = mandatoryFields; arguments != null && f<arguments.length; f++) {
            String out = quoteJson(arguments[f]);

            if(out != null) {
                if(stringBuilder.length() > 0) {
                    stringBuilder.append(",");
                }
                stringBuilder.append(out);
            }
        }

		if(subscriptionId >= 0) {
			stringBuilder.append(stringBuilder.length() > 0 ? ",\"subscribe:" : "\"subscribe:");
		    stringBuilder.append(subscriptionId);
			stringBuilder.append("\"");
		}
		
        // E.g. channel /slim/request, id 7, clientId c1 and suffix /slim/request give the response
        // /c1/slim/request, the same string getResponsePath returns.
        String request = "{\"channel\":\"%s\",\"id\":%d,\"data\":{\"request\":[\"%s\",[%s]],\"response\":\"/%s%s\"}}";
        return TextFormatter.format(
                request,
                channel,
                id,
                playerId==null? "": playerId,
				stringBuilder.toString(),
                clientId,
				suffix
        );
    }

	public final String getResponsePath(String clientId) {
		return "/" + clientId + suffix;
	}

	public final int getId() {
		return id;
	}	

	public final boolean isSticky() {
		return sticky;
	}
	
	public final ResponseListener getHandler() {
		return handler;
	}

    private static String quoteJson(String value) {
        if (value==null) {
            return null;
        }

        StringBuilder result=new StringBuilder();
        result.append("\"");
        final int length=value.length();
        for (int i=0; i<length; i++) {
            char ch=value.charAt(i);
            switch(ch) {
                case '"':
                case '\\':
                case '/':
                    result.append('\\').append(ch);
                    break;
                case '\n': result.append("\\n");
                    break;
                case '\r': result.append("\\r");
                    break;
                case '\t': result.append("\\t");
                    break;
                case '\f': result.append("\\f");
                    break;
                case '\b': result.append("\\b");
                    break;
                default:
                    if (ch<0x20) {
                        result.append(String.format("\\u%04x", Integer.valueOf(ch)));
                    }
                    else {
                        result.append(ch);
                    }
                    break;
            }
        }
        result.append("\"");

        return result.toString();
    }


}
