/*
 * Posts one-embed messages to a Discord webhook. The JSON body {"embeds":[{title, description,
 * color}]} is built on the calling thread and sent from a background task, so callers never wait
 * on the network.
 */
package com.galtenia.essenstaff.utils;

import com.galtenia.essenstaff.Main;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.concurrent.CompletableFuture;

public final class DiscordWebhook {

    private DiscordWebhook() {}

    // Publica un embed en el webhook de "discord.webhook-url", fuera del hilo principal.
    // Sin URL no se envía nada; un fallo solo queda en el registro.
    public static void sendEmbed(String title, String description, int color) {
        String url = Main.getInstance().getConfig().getString("discord.webhook-url", "");
        // An empty or absent webhook-url makes every call do nothing.
        if (url.isEmpty()) return;

        JsonObject embed = new JsonObject();
        embed.addProperty("title", title);
        embed.addProperty("description", description);
        embed.addProperty("color", color);
        JsonArray embeds = new JsonArray();
        embeds.add(embed);
        JsonObject cuerpo = new JsonObject();
        cuerpo.add("embeds", embeds);

        // url and cuerpo are built before the task and captured by it, so the config is never read
        // off the calling thread.
        CompletableFuture.runAsync(() -> {
            try {
                HttpRequest peticion = HttpRequest.newBuilder(URI.create(url))
                        .header("Content-Type", "application/json")
                        .POST(HttpRequest.BodyPublishers.ofString(cuerpo.toString())).build();
                int estado = HttpClient.newHttpClient().send(peticion, HttpResponse.BodyHandlers.discarding()).statusCode();
                // Any status of 300 or above, redirects included, is only logged, with no retry.
                if (estado >= 300) {
                    Main.getInstance().getLogger().warning("El webhook de Discord respondió " + estado);
                }
            } catch (Exception e) {
                Main.getInstance().getLogger().warning("No se pudo enviar el webhook de Discord: " + e);
            }
        });
    }
}
