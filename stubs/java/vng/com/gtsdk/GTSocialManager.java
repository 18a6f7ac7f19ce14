/*
 * Stand-in for the GT SDK's social module registry: modules registered by GTSDK.INIT, looked up by class or name.
 */
package vng.com.gtsdk;

import java.util.LinkedHashMap;

import vng.com.gtsdk.core.social.SocialModule;

public class GTSocialManager {
    public static GTSocialManager shared = new GTSocialManager();

    private final LinkedHashMap<String, SocialModule> modules = new LinkedHashMap<>();

    void register(String name, SocialModule module) {
        modules.put(name, module);
    }

    public static SocialModule getModule(Class<? extends SocialModule> moduleClass) {
        for (SocialModule module : shared.modules.values()) {
            if (moduleClass.isInstance(module))
                return module;
        }
        return null;
    }

    public SocialModule getModule(String name) {
        return modules.get(name);
    }

    public void logout() {
        for (SocialModule module : modules.values())
            module.logout();
    }
}
