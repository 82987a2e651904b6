// Start of the stand-in Minecraft server (stubs/): not the real server.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.bukkit.Server;
import org.bukkit.entity.Player;

/**
 * Starts the stand-in server with the plug-in (data folder: the first argument, else
 * run/plugins/EssenStaff) and reads lines from standard input:
 * "join NAME [PERMISSION...]", "quit NAME", "NAME TEXT" (the player types TEXT) and "/COMMAND"
 * (typed at the console). Every message is printed; 20 ticks pass each second.
 */
public final class Start {

    private Start() {}

    public static void main(String[] args) throws Exception {
        File dataFolder = new File(args.length > 0 ? args[0] : "run/plugins/EssenStaff");
        ScheduledExecutorService mainThread = Executors.newSingleThreadScheduledExecutor();
        Server server = mainThread.submit(() -> {
            Server s = new Server(true);
            s.load(dataFolder);
            return s;
        }).get();
        mainThread.scheduleAtFixedRate(() -> safely(server::tick), 50, 50, TimeUnit.MILLISECONDS);

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) {
            String typed = line.trim();
            if (!typed.isEmpty()) mainThread.submit(() -> safely(() -> handle(server, typed))).get();
        }
        Thread.sleep(1000); // lets scheduled tasks and answers from other threads arrive
        mainThread.submit(server::disable).get();
        mainThread.shutdown();
    }

    private static void handle(Server server, String line) {
        String[] words = line.split(" ", 2);
        if (line.startsWith("/")) {
            server.dispatch(server.getConsoleSender(), line.substring(1));
        } else if (words[0].equals("join")) {
            String[] names = words[1].split(" ");
            server.join(names[0], Arrays.copyOfRange(names, 1, names.length));
        } else {
            String name = words[0].equals("quit") ? words[1] : words[0];
            Player player = server.getPlayerExact(name);
            if (player == null) System.out.println("(nobody called " + name + " is online)");
            else if (words[0].equals("quit")) server.quit(player);
            else server.chat(player, words.length > 1 ? words[1] : "");
        }
    }

    private static void safely(Runnable run) {
        try {
            run.run();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
    }
}
