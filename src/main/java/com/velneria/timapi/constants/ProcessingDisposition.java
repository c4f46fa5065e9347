/*
 * Two processing dispositions: on the ECR or on the EFT.
 */
package com.velneria.timapi.constants;

public enum ProcessingDisposition {
    ON_ECR,
    ON_EFT
}
