package de.nornelin.portal;

import de.nornelin.server.Data;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

/**
 * Part of the stand-in of the game portal (see Portal): the web socket at /websocket. Every
 * message is one binary frame holding a Java-serialized Data. A client says hello with Data typ 5,
 * v = [name, language, true]; the socket then belongs to that player if the player is logged in.
 */
class PortalSocket extends WebSocketServer {
    final Portal portal;
    final Map<WebSocket, String> nicks = new ConcurrentHashMap<>();

    PortalSocket(Portal portal, InetSocketAddress address) {
        super(address);
        this.portal = portal;
        setReuseAddr(true);
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        if (!handshake.getResourceDescriptor().startsWith("/websocket")) {
            conn.close();
        }
    }

    @Override
    public void onMessage(WebSocket conn, ByteBuffer message) {
        try {
            byte[] b = new byte[message.remaining()];
            message.get(b);
            Data d = (Data) new ObjectInputStream(new ByteArrayInputStream(b)).readObject();
            if (d.typ == 5 && d.v.size() > 0 && portal.hasSession((String) d.v.elementAt(0))) {
                nicks.put(conn, (String) d.v.elementAt(0));
            } else {
                conn.close();
            }
        } catch (Exception e) {
            conn.close();
        }
    }

    @Override
    public void onMessage(WebSocket conn, String message) {
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        nicks.remove(conn);
    }

    @Override
    public void onError(WebSocket conn, Exception ex) {
        System.err.println("Portal: web socket: " + ex);
    }

    @Override
    public void onStart() {
    }

    boolean online(String nick) {
        return nicks.containsValue(nick);
    }

    void send(String nick, Data d) {
        byte[] b = Portal.serialize(d);
        for (Map.Entry<WebSocket, String> e : nicks.entrySet()) {
            if (e.getValue().equals(nick) && e.getKey().isOpen()) {
                e.getKey().send(b);
            }
        }
    }
}
