/*
 * Holds five call-screen pieces, each built by a_2 from an Int key, a singleton object and false;
 * the Function3 fields take a W_2 scope and the Function2 fields do not.
 */
package ru.renrolor.app.ui.screens

import S.m_2
import a0.a_2
import y.W_2

public object ComposableSingletonsCallOverlay {
  internal var lambda_1: Function3<W_2, m_2, Int, Unit> = a_2(928999853, SafetyMismatchButton, false)
    private set

  /**
   * RejectIcon and HangupIcon both pass d_2.f0() to d0_2.a and differ only in their label.
   */
  internal var lambda_2: Function2<m_2, Int, Unit> = a_2(-1069262091, RejectIcon, false)
    private set

  internal var lambda_3: Function2<m_2, Int, Unit> = a_2(-327262178, AcceptIcon, false)
    private set

  internal var lambda_4: Function2<m_2, Int, Unit> = a_2(-2055358123, HangupIcon, false)
    private set

  internal var lambda_5: Function3<W_2, m_2, Int, Unit> = a_2(-1596975394, CallCloseButton, false)
    private set
}
