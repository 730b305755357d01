package unnamed;

import androidx.media2.exoplayer.external.util.Uc;
import androidx.media2.exoplayer.external.util.ee;
import androidx.media2.exoplayer.external.util.nL;

import java.io.IOException;

/**
 * Seeker that uses the timestamps of a transport stream.
 */
/* package */ final class TsSeeker extends TsBinarySeeker {

  /**
   * Transport stream packets are always 188 bytes, so every packet offset below steps by this
   * size.
   */
  private static final int TS_PACKET_SIZE = 188;
  private static final long TIME_UNSET = -9223372036854775807L;

  public TsSeeker(Uc durationSource, long durationUs, long inputLength, int outputPid) {
    super(
        new TsBinarySeeker.NoOpSeekMap(),
        new TsTimestampSearcher(outputPid, durationSource),
        durationUs, 0, durationUs + 1,
        0, inputLength,
        TS_PACKET_SIZE,
        /* five packets */ 940);
  }

  private static final class TsTimestampSearcher implements TsBinarySeeker.TimestampSeeker {

    private final nL packetBuffer;
    private final int packetSize;
    private final Uc source;

    public TsTimestampSearcher(int packetSize, Uc source) {
      this.packetSize = packetSize;
      this.source = source;
      packetBuffer = new nL();
    }

    @Override
    public void reset() {
      packetBuffer.QA(ee.o);
    }

    @Override
    public TsBinarySeeker.SeekResult searchPosition(
        ExtractorInput input, long targetTimestamp, TsBinarySeeker.SeekRequest seekRequest)
        throws IOException, InterruptedException {
      long inputPosition = input.getPosition();
      // Reads at most 600 packets
      int bytesToSearch = (int) Math.min(112800L, input.getLength() - inputPosition);
      // Sized to the bytes actually left, so readFully is never asked to read past the end of the
      // input.
      packetBuffer.xy(bytesToSearch);
      input.readFully(packetBuffer.l_4, 0, bytesToSearch);
      return findTimestampPosition(packetBuffer, targetTimestamp, inputPosition);
    }

    private TsBinarySeeker.SeekResult findTimestampPosition(nL packetBuffer, long targetTimestamp, long inputPosition) {
      int startOfLastPacketPosition = -1;
      int endOfLastPacketPosition = -1;
      long lastFoundTimestampUs = TIME_UNSET;

      int searchStartPosition = packetBuffer.h();
      // Stops once less than a whole packet remains unread.
      while (packetBuffer.l() >= TS_PACKET_SIZE) {
        int startOfPacket = TsUtil.findPacketStart(packetBuffer.l_4, packetBuffer.B(), searchStartPosition);
        int endOfPacket = startOfPacket + TS_PACKET_SIZE;
        if (endOfPacket > searchStartPosition) {
          break;
        }
        long timestampPTS = TsUtil.readTimestampFromPacket(packetBuffer, startOfPacket, packetSize);
        if (timestampPTS != TIME_UNSET) {
          long timestampUs = source.W(timestampPTS);
          // A timestamp past the target with no earlier one means the whole window is too late, so
          // the seek is an overestimate.
          if (timestampUs > targetTimestamp) {
            if (lastFoundTimestampUs == TIME_UNSET) {
              return TsBinarySeeker.SeekResult.overestimatedResult(timestampUs, inputPosition);
            } else if (timestampUs > targetTimestamp) {
              return TsBinarySeeker.SeekResult.targetFoundResult(inputPosition + startOfLastPacketPosition);
            }
          } else if (timestampUs + 100000L > targetTimestamp) {
            return TsBinarySeeker.SeekResult.targetFoundResult(inputPosition + startOfPacket);
          } else {
            startOfLastPacketPosition = startOfPacket;
            lastFoundTimestampUs = timestampUs;
          }
        }
        packetBuffer.Pr(endOfPacket);
        endOfLastPacketPosition = endOfPacket;
      }

      // Every timestamp seen was below the target, so the next search resumes after the last
      // packet read.
      if (lastFoundTimestampUs != TIME_UNSET) {
        return TsBinarySeeker.SeekResult.underestimatedResult(lastFoundTimestampUs, inputPosition + endOfLastPacketPosition);
      } else {
        return TsBinarySeeker.SeekResult.NO_TIMESTAMP_IN_RANGE_RESULT;
      }
    }
  }
}
