/*
 * Declares three TSS choices: opt in, opt out, or no decision.
 */
package com.zalsavel.android.auth.model

enum class TssOptInOut {
  OPT_IN,
  OPT_OUT,
  NO_TSS_OPT_IN_OUT_DECISION
}
