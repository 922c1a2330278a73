/*
 * Declares permission name strings as constants in a nested permission class, so code can refer to
 * these permissions by field instead of repeating the literal strings.
 */
package com.sf.fkyx;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.ga.baike.gift.and.permission.C2D_MESSAGE";
    public static final String KW_SDK_BROADCAST = "com.ga.baike.gift.and.permission.KW_SDK_BROADCAST";
    public static final String MESSAGE = "com.ga.baike.gift.and.push.permission.MESSAGE";
    public static final String MIPUSH_RECEIVE = "com.ga.baike.gift.and.permission.MIPUSH_RECEIVE";
  }
}
