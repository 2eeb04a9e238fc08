/*
 * Android service with no binding that keeps a shared list of devices found over UDP broadcast.
 * onCreate opens a socket and a receiver thread and starts a timer that calls tick every 30
 * seconds. tick resends discovery while discoveryActive is set and drops entries that have gone
 * quiet. The device list, socket and selection are static, so callers use them through static
 * methods, and every list access locks on devices. Configuration and server-switch packets go out
 * as broadcasts on the same socket.
 */
package de.lanvovik.android.squeezecommander.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import de.lanvovik.android.squeezecommander.player.DeviceListener;
import de.lanvovik.android.squeezecommander.player.PlayerRecord;
import de.lanvovik.android.squeezecommander.settings.PlayerSettings;
import de.lanvovik.udap.UdapDevice;
import de.lanvovik.udap.UdapPacket;
import de.lanvovik.udap.UdapPacketFactory;
import de.lanvovik.udap.UdapPlayer;
import de.lanvovik.udap.UdapSender;
import de.lanvovik.util.ByteUtils;
import de.lanvovik.util.PacketHeader;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Timer;

public class UdapService extends Service {

    private UdapReceiverThread receiverThread;

    private Timer tickTimer;

    private boolean running;

    public static boolean discoveryActive = false;

    public static UdapDevice selectedDevice = null;

    public static PlayerRecord selectedPlayer = null;

    public static DeviceListener deviceListener = null;

    static DatagramSocket socket = null;

    static int port = UdapPacket.DEFAULT_PORT;

    static ArrayList devices = new ArrayList();
    /**
     * Wall-clock time of the last discovery send. The starting value of 0 makes the first tick
     * with discovery on send at once.
     */
    long lastDiscovery = 0;

    // Periodic work: rebroadcasts discovery and drops devices not seen for 90 seconds.
    static void tick(UdapService service) {
        boolean removed = false;
        // With 30-second ticks and a 60-second gap, discovery goes out about every 60 to 90
        // seconds while active.
        if (discoveryActive && System.currentTimeMillis() > service.lastDiscovery + 60000L) {
            // A failed restartReceiver leaves socket null, so this retries before sending.
            if (socket == null) {
                service.restartReceiver();
            }
            broadcast(UdapPacketFactory.createDiscoveryPacket(new PacketHeader(0, 0, (byte) 0).build()));
            service.lastDiscovery = System.currentTimeMillis();
        }
        // Uses elapsedRealtime, the clock lastSeen is compared against. Because ticks are 30 s
        // apart, an entry goes 90 to 120 s after it was last seen.
        long elapsedRealtime = SystemClock.elapsedRealtime();
        // Removal and the listener call happen under the list lock, so the listener runs while
        // other threads are blocked on the list.
        synchronized (devices) {
            ListIterator iterator = devices.listIterator();
            while (iterator.hasNext()) {
                if (elapsedRealtime > ((DeviceEntry) iterator.next()).lastSeen + 90000L) {
                    iterator.remove();
                    removed = true;
                }
            }
            if (removed && deviceListener != null) {
                deviceListener.onDeviceListChanged();
            }
        }
    }

    @Override // android.app.Service
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override // android.app.Service
    public void onCreate() {
        super.onCreate();
        restartReceiver();
        this.tickTimer = new Timer("UdapTickTimer");
        // First run is immediate (delay 0), then every 30 s.
        this.tickTimer.scheduleAtFixedRate(new UdapTickTask(this), 0L, 30000L);
    }

    @Override // android.app.Service
    public void onDestroy() {
        // Clears discoveryActive before closing the socket, so a tick that still runs cannot
        // reopen the socket through restartReceiver.
        discoveryActive = false;
        selectedDevice = null;
        selectedPlayer = null;
        deviceListener = null;
        this.tickTimer.cancel();
        this.tickTimer = null;
        stopReceiver();
        devices.clear();
        super.onDestroy();
    }

    /**
     * Sends to the limited broadcast address on a fixed port. Any failure, including a null
     * socket, is caught and only printed, so callers never see send errors.
     */
    private static void broadcast(UdapPacket udapPacket) {
        try {
            InetAddress address = InetAddress.getByName("255.255.255.255");
            byte[] data = udapPacket.toBytes();
            socket.send(new DatagramPacket(data, data.length, address, 17784));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static DeviceEntry findDevice(byte[] bArr) {
        // Matches on the device's MAC bytes and returns the first hit, or null. Entries with a
        // null device are skipped.
        synchronized (devices) {
            Iterator it = devices.iterator();
            while (it.hasNext()) {
                DeviceEntry entry = (DeviceEntry) it.next();
                if (entry != null && entry.device != null && ByteUtils.bytesEqual(entry.device.macAddress.getBytes(), bArr)) {
                    return entry;
                }
            }
            return null;
        }
    }

    final void restartReceiver() {
        try {
            // Closes the old socket and thread first, so only one receiver runs.
            stopReceiver();
            // Binds to any free local port. A timeout of 0 makes receive block until data arrives
            // or the socket closes.
            socket = new DatagramSocket();
            socket.setSoTimeout(0);
            this.receiverThread = new UdapReceiverThread(this);
            this.receiverThread.start();
        } catch (SocketException ex) {
            ex.printStackTrace();
        }
    }

    private void stopReceiver() {
        // The thread is told to stop before the socket closes. Closing the socket makes a blocked
        // receive throw, which lets the thread leave.
        if (this.receiverThread != null) {
            this.receiverThread.shutdown();
            this.receiverThread = null;
        }
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    public static int getDeviceCount() {
        int size;
        synchronized (devices) {
            size = devices.size();
        }
        return size;
    }

    public static UdapDevice getDevice(int index) {
        UdapDevice udapDevice;
        synchronized (devices) {
            UdapDevice found = null;
            // An index at or past the end returns null.
            if (devices.size() > index) {
                DeviceEntry entry = (DeviceEntry) devices.get(index);
                found = null;
                if (entry != null) {
                    found = entry.device;
                }
            }
            udapDevice = found;
        }
        return udapDevice;
    }

    public static void removeDevice(byte[] bArr) {
        synchronized (devices) {
            // findDevice locks the same object again, which Java allows for the same thread.
            DeviceEntry entry = findDevice(bArr);
            if (entry != null) {
                devices.remove(entry);
                if (deviceListener != null) {
                    deviceListener.onDeviceListChanged();
                }
            }
        }
    }

    public static void sendToDevice(UdapDevice udapDevice) {
        // Players get their config broadcast; senders send over their own channel. Any other
        // device type gets nothing.
        if (udapDevice instanceof UdapPlayer) {
            broadcast(UdapPacketFactory.createConfigPacket((UdapPlayer) udapDevice));
        } else if (udapDevice instanceof UdapSender) {
            ((UdapSender) udapDevice).getChannel().send();
        }
    }

    public static void switchSource(UdapPlayer udapPlayer, PlayerSettings playerSettings) {
        String str;
        // A null player or settings returns without sending anything.
        if (playerSettings == null || udapPlayer == null) {
            return;
        }
        // The alternate network is tested first, so it wins when both flags are set.
        if (playerSettings.isAlternateNetwork()) {
            str = "0.0.0.2";
        } else if (playerSettings.isSqueezeNetwork()) {
            str = "0.0.0.1";
        } else {
            str = playerSettings.getServerIp();
        }
        Log.d("UdapService", "Switching unconnected UDAP player " + udapPlayer.getName() + " to source " + playerSettings.getSourceName());
        udapPlayer.config.serverAddress.setValue(ByteUtils.parseIp(str));
        // For the SqueezeNetwork case only the server address changes; the local server address
        // keeps its old value.
        if (!playerSettings.isSqueezeNetwork()) {
            udapPlayer.config.localServerAddress.setValue(ByteUtils.parseIp(str));
        }
        // The boolean passed to the packet factory equals isSqueezeNetwork.
        UdapPacket packet = playerSettings.isSqueezeNetwork() ? UdapPacketFactory.createServerPacket(udapPlayer, true) : UdapPacketFactory.createServerPacket(udapPlayer, false);
        broadcast(packet);
    }

    public static void removeDeviceByAddress(String str) {
        byte[] bArr = null;
        try {
            bArr = ByteUtils.parseMac(str);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Addresses that fail to parse, or that do not give exactly 6 bytes, are ignored silently.
        if (bArr == null || bArr.length != 6) {
            return;
        }
        removeDevice(bArr);
    }
}
