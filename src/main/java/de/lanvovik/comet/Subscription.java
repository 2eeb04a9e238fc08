/*
 * Pages through a list result. Each subscribe call builds a request asking for step items from the
 * current position, and each incoming message is handed to the callback before the position
 * advances. The first message sets the total from countKey; once the position reaches it, or the
 * subscription is cancelled, the callback's onDisconnect runs.
 */
package de.lanvovik.comet;

import de.lanvovik.format.json.model.JsonItem;
import java.util.ArrayList;

/**
 * Do not use instances of this class too many times, because state (error, isDone) is shared!
 */
public final class Subscription implements ResponseListener {
    private int position;
    private boolean cancelled;
    private CometCallback server;
    private String[] fields;
    private int total = 0;
    private boolean active = true;
    private String channel;
    private String[] extraArgs;
    private int subscriptionId = -1;
    private int step;
    private String countKey = "count";
    private boolean initialized = false;

    private boolean fixedStep = false;

    public Subscription(CometCallback server, String[] fields, int step, String channel, String... extraArgs) {
        this.server = server;
        this.fields = fields;
        this.step = step;
        this.channel = channel;
        this.extraArgs = extraArgs;
    }

    public Subscription(CometCallback server, String[] fields, String channel, String... extraArgs) {
        this(server, fields, 50, channel, extraArgs);
    }

    /**
     * Non-negative start and limit fix the window, so the position stops advancing; CometClient
     * passes -1, -1 so that it pages.
     */
    public PlayerRequest subscribe(ResponseListener handler, int start, int limit) {
        if(start>=0 && limit>=0) {
            this.position = start;
            this.step = limit;
            fixedStep = true;
        }
        ArrayList list = new ArrayList();
        for(String field: fields) {
            list.add(field);
        }
        list.add(""+position);
        list.add(""+step);
        if(extraArgs != null) {
            for(String field: extraArgs) {
                list.add(field);
            }
        }

        PlayerRequest request = new PlayerRequest(handler, (String[])list.toArray(new String[0]));
        // Kept so that cancel can remove the client's handler registered under this request id.
        subscriptionId = request.getId();
        return request;
    }

    @Override
    public void onMessage(JsonItem json) {
        if(json != null) {
            if(!initialized) {
                total = json.getInt(countKey);
                initialized = true;
            }

            // With a channel name set, only that array from the message is passed on.
            if(channel != null && channel.length()>0) {
                server.onPacket(position, total, json.getArray(channel));
            } else {
                server.onPacket(position, total, json);
            }
            if(!fixedStep) {
                // Example: total 120 and step 50 give packets at positions 0, 50 and 100; the
                // position then reaches 150, so isDone is true.
                position+=step;
            }
            if(isDone()) {
                server.onDisconnect();
            }
        }
    }

    @Override
    public void onResponse(JsonItem json, boolean isReply) {
    }

    public boolean isDone() {
        return !active || cancelled || position >= total ;
    }

    public void cancel(CometListener listener) {
        this.cancelled = true;
        if(listener != null) {
            listener.unsubscribe(subscriptionId);
        }
    }

    public void setCountKey(String s) {
        if(s == null) {
            countKey = "count";
        } else {
            countKey = s;
        }
    }
}
