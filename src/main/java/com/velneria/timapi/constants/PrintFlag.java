/*
 * Four print flags, each naming one part to suppress: header, signature, ECR info or EFT info.
 */
package com.velneria.timapi.constants;

public enum PrintFlag {
    SUPPRESS_HEADER,
    SUPPRESS_SIGNATURE,
    SUPPRESS_ECR_INFO,
    SUPPRESS_EFT_INFO
}
