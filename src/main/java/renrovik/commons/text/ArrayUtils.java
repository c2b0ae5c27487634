package renrovik.commons.text;

final class ArrayUtils {
  private ArrayUtils() {
  }

  /**
   * Rounds a char array size up so the array's bytes fill an allocation of 2^n - 12 bytes.
   */
  static int idealCharArraySize(int need) {
    // Example: need 11 is 22 bytes, past 2^5 - 12 = 20, so the 2^6 - 12 = 52 byte size gives 26.
    for (int i = 4; i < 32; i++) {
      if (need * 2 <= (1 << i) - 12) {
        return ((1 << i) - 12) / 2;
      }
    }
    return need;
  }
}
