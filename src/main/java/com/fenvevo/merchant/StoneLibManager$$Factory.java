/*
 * Toothpick factory that builds a new StoneLibManager on every request, with no constructor
 * arguments. It uses the scope it is given and reports no scope or singleton annotation.
 */
package com.fenvevo.merchant;

import toothpick.Factory;
import toothpick.Scope;

public final class StoneLibManager$$Factory implements Factory<StoneLibManager>
{
  public final StoneLibManager createInstance(Scope scope)
  {
    return new StoneLibManager();
  }
  
  public final Scope getTargetScope(Scope scope)
  {
    return scope;
  }
  
  public final boolean hasProvidesSingletonInScopeAnnotation()
  {
    return false;
  }
  
  public final boolean hasScopeAnnotation()
  {
    return false;
  }
}
