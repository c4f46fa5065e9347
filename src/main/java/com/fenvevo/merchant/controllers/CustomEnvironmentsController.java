/*
 * Wraps environment management for callers. Listing, lookup, adding, deleting and selecting go to
 * EnvironmentUtil, the current selection is read from CoreState, and containsEnvironment searches
 * the full list itself.
 */
package com.fenvevo.merchant.controllers;

import androidx.annotation.NonNull;

import com.fenvevo.merchant.CoreState;
import com.fenvevo.merchant.util.EnvironmentUtil;

import java.util.List;

import javax.inject.Inject;

public class CustomEnvironmentsController {

    @Inject
    public CustomEnvironmentsController() {
    }

    public List<CoreState.Environment> getEnvironments() {
        return EnvironmentUtil.getEnvironmentsAsList();
    }

    public void addCustomEnvironment(@NonNull String name, @NonNull String api, @NonNull String web, @NonNull String txgw) {
        EnvironmentUtil.addCustomEnvironment(name, api, web, txgw);
    }

    public void deleteCustomEnvironment(@NonNull String name) {
        EnvironmentUtil.deleteCustomEnvironment(name);
    }

    public void setSelectedEnvironment(@NonNull String environmentName) {
        EnvironmentUtil.setSelectedEnvironment(environmentName);
    }

    public CoreState.Environment getEnvironmentByName(@NonNull String targetEnvironment) {
        return EnvironmentUtil.getEnvironment(targetEnvironment);
    }

    public String getSelectedEnvironment() {
        return CoreState.Instance().getSelectedEnvironment();
    }

    /**
     * Walks the whole list from getEnvironmentsAsList and returns true at the first exact,
     * case-sensitive name match; an empty list gives false. For example, "Staging" does not match
     * "staging".
     */
    public boolean containsEnvironment(String selectedEnvironment) {
        List<CoreState.Environment> customEnvironments = EnvironmentUtil.getEnvironmentsAsList();
        for (CoreState.Environment environment : customEnvironments) {
            if (environment.getName().equals(selectedEnvironment)) {
                return true;
            }
        }
        return false;
    }
}
