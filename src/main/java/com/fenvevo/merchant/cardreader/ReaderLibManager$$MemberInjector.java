/*
 * Fills the BluetoothHelper field of a ReaderLibManager with the instance that the given scope
 * provides.
 */
package com.fenvevo.merchant.cardreader;

import com.fenvevo.merchant.helpers.BluetoothHelper;

import toothpick.Scope;
import toothpick.MemberInjector;

public final class ReaderLibManager$$MemberInjector implements MemberInjector<ReaderLibManager> {

  @Override public void inject(ReaderLibManager target, Scope scope) {
    target.mBluetoothHelper = scope.getInstance(BluetoothHelper.class);
  }
}
