/*
 * Manages the backend environments the reader module can point at, each a bundle of six base URLs.
 * Built-in environments come from Android string resources named after the environment and a
 * service prefix. Custom ones live in a name-keyed map that is serialized to a file in the app's
 * cache directory. Every add, edit and delete reads the whole map, changes it and writes it back.
 * getEnvironment checks that map before the resources, so a custom entry hides a built-in one of
 * the same name.
 */
package com.fenvevo.merchant.reader.util;

import com.fenvevo.merchant.reader.ReaderModuleCoreState;
import com.fenvevo.merchant.reader.managers.ReaderPreferencesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public class EnvironmentUtil {
    /**
     * Adding under a name that already exists overwrites that entry, because the map is keyed by
     * name. A null from getCustomEnvironments, meaning no file yet or an unreadable one, is
     * treated as an empty map.
     */
    public static void addCustomEnvironment(String name, String apiBaseUrl, String hardwareBaseUrl, String emvContactlessBaseUrl, String dashboardBaseUrl,
                                            String receiptsBaseUrl, String authenticationBaseUrl) {
        ReaderModuleCoreState.Environment env = new ReaderModuleCoreState.Environment(name, apiBaseUrl, hardwareBaseUrl,
                emvContactlessBaseUrl, dashboardBaseUrl, receiptsBaseUrl, authenticationBaseUrl);
        Map<String, ReaderModuleCoreState.Environment> customEnvironments = getCustomEnvironments();
        if (customEnvironments == null) {
            customEnvironments = new HashMap();
        }

        customEnvironments.put(name, env);
        saveCustomEnvironments(customEnvironments);
    }

    /**
     * This renames as well as edits: the entry under editedEnv is dropped and the new one is
     * stored under name. Removing before putting matters when name equals editedEnv, since the
     * opposite order would delete the fresh entry.
     */
    public static void editSelectedEnvironment(String editedEnv, String name, String apiBaseUrl, String hardwareBaseUrl, String emvContactlessBaseUrl, String dashboardBaseUrl, String receiptsBaseUrl, String authenticationBaseUrl) {
        ReaderModuleCoreState.Environment env = new ReaderModuleCoreState.Environment(name, apiBaseUrl, hardwareBaseUrl, emvContactlessBaseUrl, dashboardBaseUrl, receiptsBaseUrl, authenticationBaseUrl);
        Map<String, ReaderModuleCoreState.Environment> customEnvironments = getCustomEnvironments();
        if (customEnvironments == null) {
            customEnvironments = new HashMap();
        }

        customEnvironments.remove(editedEnv);
        customEnvironments.put(name, env);
        saveCustomEnvironments(customEnvironments);
    }

    /**
     * Overwrites the cache file with the whole map using Java serialization, so every value must
     * be serializable. Failures are only printed, and the caller cannot tell that nothing was
     * saved. The object stream is closed before the file stream it wraps.
     */
    private static void saveCustomEnvironments(Map<String, ReaderModuleCoreState.Environment> customEnvironments) {
        File cacheFile = new File(ReaderModuleCoreState.Instance().getContext().getCacheDir(), "reader_custom_environments");

        FileOutputStream fos = null;
        ObjectOutputStream oos = null;

        try {
            fos = new FileOutputStream(cacheFile.getPath());
            oos = new ObjectOutputStream(fos);
            oos.writeObject(customEnvironments);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(oos != null){
                try {
                    oos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            if(fos != null){
                try {
                    fos.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    /**
     * A missing store or an unknown name returns without writing, so the file is rewritten only
     * when an entry was actually removed.
     */
    public static void deleteCustomEnvironment(String name) {
        Map<String, ReaderModuleCoreState.Environment> customEnvironments = getCustomEnvironments();
        if (customEnvironments == null) {
            return;
        }
        ReaderModuleCoreState.Environment envToDelete = customEnvironments.get(name);
        if (envToDelete == null) {
            return;
        } else {
            customEnvironments.remove(name);
            saveCustomEnvironments(customEnvironments);
        }
    }

    public static ReaderModuleCoreState.Environment getEnvironment(String name) {
        Map<String, ReaderModuleCoreState.Environment> customEnvironments = getCustomEnvironments();
        if (customEnvironments != null && customEnvironments.containsKey(name)) {
            return customEnvironments.get(name);
        }

        // With no custom entry of this name, each URL comes from a string resource chosen by
        // prefix. For example, name staging with prefix api selects the resource ending in
        // _staging_api.
        String apiBaseURL = getAPIUrlForEnvironment(name, "api");
        String hardwareBaseURL = getAPIUrlForEnvironment(name, "hardware_mobile_edge");
        String emvContactlessBaseURL = getAPIUrlForEnvironment(name, "emv");
        String dashboardBaseURL = getAPIUrlForEnvironment(name, "dashboard");
        String receiptsBaseURL = getAPIUrlForEnvironment(name, "receipts");
        String authenticationBaseURL = getAPIUrlForEnvironment(name, "auth");

        return new ReaderModuleCoreState.Environment(name, apiBaseURL, hardwareBaseURL, emvContactlessBaseURL, dashboardBaseURL, receiptsBaseURL, authenticationBaseURL);
    }

    /**
     * Reads the file afresh on every call and keeps no in-memory copy. It returns null both when
     * the file does not exist and when reading fails, so callers must check for null.
     */
    public static Map<String, ReaderModuleCoreState.Environment> getCustomEnvironments() {
        File cacheFile = new File(ReaderModuleCoreState.Instance().getContext().getCacheDir(), "reader_custom_environments");

        if(cacheFile.exists()) {
            FileInputStream fis = null;
            ObjectInputStream ois = null;
            try {
                fis = new FileInputStream(cacheFile.getPath());
                ois = new ObjectInputStream(fis);

                return (Map<String, ReaderModuleCoreState.Environment>) ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    fis.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                try {
                    ois.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Saves the name under the environment_name preference before resolving it. It then replaces
     * the core state's current environment with what getEnvironment returns, so a custom entry
     * wins over resources.
     */
    public static void setSelectedEnvironment(String name) {
        String.format("Using environment: %s", name);
        ReaderPreferencesManager preferencesManager = ReaderModuleCoreState.Instance().get(ReaderPreferencesManager.class);
        preferencesManager.setKV("environment_name", name);
        ReaderModuleCoreState.Instance().setEnvironment(EnvironmentUtil.getEnvironment(name));
    }

    public static String getAPIUrlForEnvironment(String environment, String urlPrefix) {
        return ReaderModuleCoreState.Instance().getContext().getString(getURLResIdForEnvironment(environment, urlPrefix));
    }

    /**
     * Builds a fully qualified package:string/name identifier from the app's own package.
     * Resources.getIdentifier returns 0 when no such resource exists, and getString(0) in
     * getAPIUrlForEnvironment then throws Resources.NotFoundException.
     */
    private static int getURLResIdForEnvironment(String environment, String urlPrefix) {
        String identifier = String.format("%s:%s/sumup_url_%s_%s", getPackageName(), "string", environment, urlPrefix);
        return ReaderModuleCoreState.Instance().getContext().getResources().getIdentifier(identifier, null, null);
    }

    private static String getPackageName() {
        return ReaderModuleCoreState.Instance().getContext().getPackageName();
    }
}
