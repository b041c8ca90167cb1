// Stand-in for the media server at http://media.example:3001 (stubs/hosts points that name at
// 127.0.0.1): it answers request-displayed with true the first time a room is asked and false
// after, so a call is displayed once.
package stubs;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MediaServer {
    private final Set<String> rooms = ConcurrentHashMap.newKeySet();
    private final SocketIOServer server;
    public final AtomicInteger answers = new AtomicInteger();

    public MediaServer() {
        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(3001);
        config.getSocketConfig().setReuseAddress(true);
        server = new SocketIOServer(config);
        server.addEventListener("request-displayed", Map.class, (client, data, ack) -> {
            ack.sendAckData(rooms.add(String.valueOf(data.get("room"))));
            answers.incrementAndGet();
        });
        server.start();
    }

    // Waits, up to 10 s, until more than the given number of requests have been answered
    public void awaitAnswer(int answered) throws InterruptedException {
        for (int i = 0; i < 100 && answers.get() <= answered; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(200);
    }

    // Clients still connected, after up to 2 s for those leaving
    public int clients() throws InterruptedException {
        for (int i = 0; i < 20 && !server.getAllClients().isEmpty(); i++) {
            Thread.sleep(100);
        }
        return server.getAllClients().size();
    }

    public void stop() {
        server.stop();
    }
}
