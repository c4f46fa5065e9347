/*
 * Manages the named server environments the app can point at. Built-in names come from the
 * environments string array, and their api, emv and dashboard URLs come from string resources
 * named url_<env>_<type>. User-added environments are kept as a serialized map in the cache file
 * custom_environments. Every read goes back to that file, and every change reads the whole map,
 * edits it and writes all of it back. Lookups by name check the custom map before the resources,
 * and setSelectedEnvironment stores the chosen name in user preferences and installs the resolved
 * environment on CoreState.
 */
package com.fenvevo.merchant.util;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EnvironmentUtil {

    // set custom environment variables
    public static void addCustomEnvironment(String name, String api, String emv, String dashboard) {
        // Only environments created here get the custom flag; the resource branch of
        // getEnvironment does not set it.
        CoreState.Environment env = new CoreState.Environment(name, api, emv, dashboard);
        env.setCustom(true);
        // This is a read-modify-write of the whole map, so adding a name that already exists
        // replaces that entry.
        Map<String, CoreState.Environment> environments = getCustomEnvironments();
        if(environments == null) {
            environments = new HashMap<String, CoreState.Environment>();
        }
        environments.put(name, env);
        saveCustomEnvironments(environments);
    }

    public static String[] getEnvironments() {
        List<String> environments = new ArrayList<String>();
        Map<String, CoreState.Environment> custom = getCustomEnvironments();
        // Built-in names come first, then the custom names in the HashMap's unspecified order.
        environments.addAll(Arrays.asList(CoreState.Instance().getContext().getResources().getStringArray(R.array.environments)));
        if(custom != null) {
            environments.addAll(custom.keySet());
        }
        return environments.toArray(new String[environments.size()]);
    }

    public static List<CoreState.Environment> getEnvironmentsAsList() {
        List<CoreState.Environment> envs = new ArrayList<CoreState.Environment>();
        List<String> builtInEnvs = Arrays.asList(CoreState.Instance().getContext().getResources().getStringArray(R.array.environments));
        Map<String, CoreState.Environment> custom = getCustomEnvironments();

        for(String builtInEnv : builtInEnvs) {
            // Each built-in name is resolved through getEnvironment, which checks the custom map
            // before building an environment from resources.
            envs.add(getEnvironment(builtInEnv));
        }

        if(custom != null) {
            envs.addAll(custom.values());
        }
        return envs;
    }

    @SuppressWarnings("unchecked")
    public static Map<String, CoreState.Environment> getCustomEnvironments() {
        File envFile = new File(CoreState.Instance().getContext().getCacheDir(), "custom_environments");
        // Returns null both when the file is absent and when reading or casting fails, so callers
        // treat both cases as having no custom environments.
        if(envFile.exists()) {
            Map<String, CoreState.Environment> environments = null;
            FileInputStream inputStream = null;
            ObjectInputStream ois = null;

            try {
                inputStream = new FileInputStream(envFile.getPath());
                ois = new ObjectInputStream(inputStream);
                environments = (Map<String, CoreState.Environment>) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    ois.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return environments;
        }
        return null;
    }

    private static void saveCustomEnvironments(Map<String, CoreState.Environment> environments) {
        File envFile = new File(CoreState.Instance().getContext().getCacheDir(), "custom_environments");
        FileOutputStream outputStream = null;
        ObjectOutputStream oos = null;
        try {
            // Overwrites the whole file with the given map; write errors are only printed.
            outputStream = new FileOutputStream(envFile.getPath());
            oos = new ObjectOutputStream(outputStream);
            oos.writeObject(environments);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(oos != null) {
                try {
                    oos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if(outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void deleteCustomEnvironment(String name) {
        Map<String, CoreState.Environment> environments = getCustomEnvironments();
        // The file is rewritten only when the name is present, so deleting an unknown or built-in
        // name changes nothing.
        if(environments != null && environments.get(name) != null) {
            environments.remove(name);
            saveCustomEnvironments(environments);
        }
    }

    public static CoreState.Environment getEnvironment(String env) {
        // Check if it is a custom one first.
        Map<String, CoreState.Environment> environments = getCustomEnvironments();
        if (environments != null && environments.containsKey(env)) {
            return environments.get(env);
        } else {
            // When the name is not custom, each URL is read from the string resource that
            // getURLResIdForEnvironment resolves.
            String api = getAPIUrlForEnvironment(env, "api");
            String emv = getAPIUrlForEnvironment(env, "emv");
            String dashboard = getAPIUrlForEnvironment(env, "dashboard");

            return new CoreState.Environment(env, api, emv, dashboard);
        }
    }

    public static void setSelectedEnvironment(String env) {
        String.format("Using environment: %s", env);

        CoreState.Instance().getUserPreferences().setKV("environment_name", env);
        CoreState.Instance().setEnvironment(getEnvironment(env));
    }

    public static String getAPIUrlForEnvironment(final String env, final String type) {
        return CoreState.Instance().getContext().getString(getURLResIdForEnvironment(env, type));
    }

    private static int getURLResIdForEnvironment(final String env, final String type) {
        // Format: PACKAGENAME:TYPE/url_ENV_TYPE
        // ie com.fenvevo.merchant:string/url_dev1_api
        final String resStr = String.format("%s:%s/url_%s_%s", getPackageName(), "string", env, type);
        // getIdentifier returns 0 when no resource matches. For example, env "dev1" with type
        // "api" needs the string url_dev1_api, and if it is missing, getString(0) throws
        // Resources.NotFoundException.
        return CoreState.Instance().getContext().getResources().getIdentifier(resStr, null, null);
    }

    private static String getPackageName() {
        return CoreState.Instance().getContext().getPackageName();
    }
}
