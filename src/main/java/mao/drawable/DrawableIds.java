/*
 * Holds two integer id constants, grouped in the nested AtariIcons class.
 */
package mao.drawable;

public final class DrawableIds {

public static final class AtariIcons {
  public static final int atari_small = 2131230811;
  public static final int atari_small_nodpi = 2131230812;
}
}
