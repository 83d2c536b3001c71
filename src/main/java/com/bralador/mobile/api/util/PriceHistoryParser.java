/*
 * Decodes a big-endian binary price history stream into one PriceHistoryDO per symbol. The stream
 * starts with an int record count. Each record holds a UTF symbol and a flag byte: a nonzero flag
 * is followed by a UTF error text, and a zero flag by an int bar count, that many bars of five
 * floats plus a long timestamp, and a terminator short. A count of zero or less gives an empty
 * list, read failures become ApiError, and the input is closed whether parsing succeeds or fails.
 */
package com.bralador.mobile.api.util;

import com.google.common.collect.Lists;
import com.bralador.mobile.api.ApiError;
import com.bralador.mobile.api.model.PriceHistoryDO;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class PriceHistoryParser {

  public static List<PriceHistoryDO> parse(InputStream is) throws ApiError {
    DataInputStream dis = null;
    try {
      List<PriceHistoryDO> result = Lists.newArrayList();

      dis = new DataInputStream(new BufferedInputStream(is));

      int count = dis.readInt();

      while (count-- > 0) {
        PriceHistoryDO phdo = new PriceHistoryDO();
        result.add(phdo);
        phdo.symbol = dis.readUTF();

        if (dis.readByte() != 0) {
          phdo.error = dis.readUTF();
        } else {
          int dataCount = dis.readInt();
          while (dataCount-- > 0) {
            PriceHistoryDO.BarDO bdo = new PriceHistoryDO.BarDO();
            phdo.bars.add(bdo);

            bdo.close = dis.readFloat();
            bdo.high = dis.readFloat();
            bdo.low = dis.readFloat();
            bdo.open = dis.readFloat();
            bdo.volume = dis.readFloat();
            bdo.timestamp = dis.readLong();
          }
          
          short terminator = dis.readShort();
          // readShort returns the bytes FF FF as -1, and masking with 0xffff turns that into
          // 65535, so the check compares unsigned values. This error is not an IOException and
          // escapes as IllegalStateException.
          if((terminator & 0xffff) != 0xffff)
            throw new IllegalStateException(String.format("Bad terminator: %04x", Integer.valueOf(terminator)));
        }
      }

      return result;
    } catch (IOException ioe) {
      throw new ApiError("EXCEPTION", ioe.getMessage(), ioe);
    } finally {
      if (dis != null) {
        try {
          dis.close();
        } catch (IOException ioe) {
        }
      } else {
        try {
          is.close();
        } catch (IOException ioe) {
        }
      }
    }
  }
}
