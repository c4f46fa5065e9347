/*
 * Four kinds of ECR info: OS, ECR application, EFT API and EFT module.
 */
package com.velneria.timapi.constants;

public enum EcrInfoType {
    OS,
    ECR_APPLICATION,
    EFT_API,
    EFT_MODULE
}
