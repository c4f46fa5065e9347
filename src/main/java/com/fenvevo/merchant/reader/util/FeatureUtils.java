package com.fenvevo.merchant.reader.util;

/**
 * The features switched on on this device, as the reader module asks: the SDK's feature flags
 * (com.fenvevo.merchant.util.FeatureUtils) under the module's name.
 */
public class FeatureUtils extends com.fenvevo.merchant.util.FeatureUtils {
}
