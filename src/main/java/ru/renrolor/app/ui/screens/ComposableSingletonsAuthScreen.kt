/*
 * Creates three fields on first use of the object, each from a_2 with an Int key, one singleton
 * from this package and false.
 */
package ru.renrolor.app.ui.screens

import S.m_2
import a0.a_2
import y.W_2

public object ComposableSingletonsAuthScreen {
  /**
   * The setter is private, so only this object can replace the stored value; callers read it as a
   * Function3 over W_2.
   */
  internal var lambda_1: Function3<W_2, m_2, Int, Unit> = a_2(-1041470637, PinSignInButton, false)
    private set

  internal var lambda_2: Function2<m_2, Int, Unit> = a_2(1995876288, ProfileNameLabel, false)
    private set

  internal var lambda_3: Function3<W_2, m_2, Int, Unit> = a_2(1931314858, SignInButton, false)
    private set
}
