package com.galtenia.essenstaff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.bukkit.ChatColor;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import standin.WebStandIn;

/** Discord embeds at join and quit and the update notice, against the web stand-in. */
class WebTest extends PluginTest {
    private final BlockingQueue<String> posted = new LinkedBlockingQueue<>();
    private HttpServer web;

    private void serve(String newestVersion, boolean webhook) throws Exception {
        // Port 0 asks the system for any free port; the real one is read back from the server's
        // address.
        web = WebStandIn.start(0, newestVersion, posted::add);
        String url = "http://127.0.0.1:" + web.getAddress().getPort() + "/";
        // An empty webhook URL turns posting off, which the second test relies on.
        writeConfig(url + "v2/project/essenstaff/version", webhook ? url + "api/webhooks/1/x" : "");
        restart();
        // Waiting for the fetched version makes sure the join-time notice has something to compare
        // with.
        await(() -> plugin().getUltimaVersion() != null);
    }

    @AfterEach
    void stop() { web.stop(0); }

    @Test
    void staffJoinAndQuitArePostedAndAdminsToldOfUpdate() throws Exception {
        serve("2.0.0", true);
        Player admin = server.join("Admin", "staff.mode.use", "essenstaff.admin");
        ticks(10);
        // 65280 is 0x00FF00, green, for the join embed; the quit embed below uses 16711680,
        // 0xFF0000, red.
        assertEquals("{\"embeds\":[{\"title\":\"🟢 Staff Conectado\",\"description\":\"**Admin** ha entrado a **lobby**.\",\"color\":65280}]}",
                posted.poll(5, TimeUnit.SECONDS));
        assertTrue(admin.getMessages().stream().map(ChatColor::stripColor).toList().contains("[STAFF] Versión actual: 1.0.0 | Nueva: 2.0.0"));

        server.quit(admin);
        assertEquals("{\"embeds\":[{\"title\":\"🔴 Staff Desconectado\",\"description\":\"**Admin** ha salido de **lobby**.\",\"color\":16711680}]}",
                posted.poll(5, TimeUnit.SECONDS));

        // A player with no staff permission joins and quits, and nothing may be posted within 300
        // ms.
        server.quit(server.join("Plain"));
        ticks(10);
        assertNull(posted.poll(300, TimeUnit.MILLISECONDS));
    }

    @Test
    void noNoticeForSameVersionAndNoPostWithoutWebhook() throws Exception {
        serve("1.0.0", false);
        Player admin = server.join("Admin", "staff.mode.use", "essenstaff.admin");
        ticks(10);
        server.quit(admin);
        // With the same version and no webhook the admin gets no message at all.
        assertTrue(admin.getMessages().isEmpty());
        assertNull(posted.poll(300, TimeUnit.MILLISECONDS));
    }
}
