// Stand-in (stubs/) for the LuckPerms plug-in, written from the plug-in's calls: not LuckPerms.
package standin;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.luckperms.api.LuckPerms;
import net.luckperms.api.LuckPermsProvider;
import net.luckperms.api.model.user.UserManager;
import net.luckperms.api.node.Node;
import net.luckperms.api.node.NodeBuilderRegistry;
import net.luckperms.api.node.matcher.NodeMatcher;
import net.luckperms.api.node.matcher.NodeMatcherFactory;
import net.luckperms.api.node.types.InheritanceNode;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Serves inheritance nodes, key matchers and searchAll over every player the server has seen,
 * online or not: a player is in group NAME when their permissions hold "group.NAME", as LuckPerms
 * grants it. Registered with LuckPermsProvider when the stand-in server starts.
 */
public final class LuckPermsStandIn {

    private interface Answer {
        Object apply(Object self, String method, Object[] args);
    }

    private LuckPermsStandIn() {}

    public static void register() {
        LuckPerms luckPerms = proxy(LuckPerms.class, (self, method, args) -> switch (method) {
            case "getNodeBuilderRegistry" -> proxy(NodeBuilderRegistry.class, (r, m, a) -> inheritanceBuilder());
            case "getNodeMatcherFactory" -> proxy(NodeMatcherFactory.class, (f, m, a) -> keyMatcher((Node) a[0]));
            case "getUserManager" -> proxy(UserManager.class, (u, m, a) -> CompletableFuture.completedFuture(searchAll((NodeMatcher<?>) a[0])));
            default -> throw new UnsupportedOperationException(method);
        });
        try {
            Method register = LuckPermsProvider.class.getDeclaredMethod("register", LuckPerms.class);
            register.setAccessible(true);
            register.invoke(null, luckPerms);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static InheritanceNode.Builder inheritanceBuilder() {
        String[] group = new String[1];
        return proxy(InheritanceNode.Builder.class, (self, method, args) -> {
            if (method.equals("build")) return node(group[0]);
            // Every builder call other than build is taken as setting the group from its first
            // argument cast to String, unlike LuckPerms, whose other builder methods set the
            // value, expiry or context.
            group[0] = ((String) args[0]).toLowerCase();
            return self;
        });
    }

    private static InheritanceNode node(String group) {
        // Every method but getGroupName answers "group.NAME", so getKey works as in LuckPerms, but
        // methods with other return types, such as getValue, fail with a ClassCastException.
        return proxy(InheritanceNode.class, (self, method, args) -> method.equals("getGroupName") ? group : "group." + group);
    }

    private static NodeMatcher<?> keyMatcher(Node wanted) {
        return proxy(NodeMatcher.class, (self, method, args) -> ((Node) args[0]).getKey().equals(wanted.getKey()));
    }

    private static Map<UUID, Collection<Node>> searchAll(NodeMatcher<?> matcher) {
        Map<UUID, Collection<Node>> found = new LinkedHashMap<>();
        for (Player player : Bukkit.getServer().getSeenPlayers()) {
            for (String permission : player.getPermissions()) {
                if (!permission.startsWith("group.")) continue;
                Node node = node(permission.substring("group.".length()));
                if (matcher.test(node)) found.computeIfAbsent(player.getUniqueId(), k -> new ArrayList<>()).add(node);
            }
        }
        return found;
    }

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, Answer answer) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (self, method, args) -> switch (method.getName()) {
            case "hashCode" -> System.identityHashCode(self);
            case "equals" -> self == args[0];
            case "toString" -> type.getSimpleName();
            default -> answer.apply(self, method.getName(), args);
        });
    }
}
