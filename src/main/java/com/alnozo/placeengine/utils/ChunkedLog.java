/*
 * Splits a message into pieces of at most 4000 characters and sends each piece to Android's Log at
 * a level chosen by number.
 */
package com.alnozo.placeengine.utils;

import android.util.Log;

/** 긴 문자열을 4000자 단위로 나누어 출력합니다. */
public final class ChunkedLog {

  public static void printChunked(int level, String tag, String message) {
    final int CHUNK_SIZE = 4000;
    int len = message.length();
    // Integer division counts only full chunks: 9500 characters give 2, so the pieces are 0-4000,
    // 4000-8000, then the 1500-character rest. At exactly 8000, the last piece is empty.
    int chunkCount = len / CHUNK_SIZE;

    if (chunkCount > 0) {
      int index = 0;
      for (int i = 0; i < chunkCount; i++) {
        printLevel(level, tag, message.substring(index, index + CHUNK_SIZE));
        index += CHUNK_SIZE;
      }
      printLevel(level, tag, message.substring(index, len));
    } else {
      printLevel(level, tag, message);
    }
  }

  // 1: verbose, 2: debug, 3: info, 4: warn, 5: error, 6: assert
  private static void printLevel(int logMode, String tag, String log) {
    // A level outside 1 to 6 matches no case, so nothing is logged.
    switch (logMode) {
      case 1:
        Log.v(tag, log);
        break;
      case 2:
        Log.d(tag, log);
        break;
      case 3:
        Log.i(tag, log);
        break;
      case 4:
        Log.w(tag, log);
        break;
      case 5:
        Log.e(tag, log);
        break;
      case 6:
        Log.wtf(tag, log);
        break;
    }
  }
}
