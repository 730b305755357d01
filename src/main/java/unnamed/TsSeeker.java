/*
 * Supports binary-search seeking by timestamp in an MPEG transport stream. At each probe position,
 * TsTimestampSearcher reads a window of bytes and walks its 188-byte packets. It reads their PCR
 * values, converts them with the TimestampAdjuster and classifies the window against the target
 * time. onSeekFinished empties the shared buffer between seeks.
 */
package unnamed;

import androidx.media2.exoplayer.external.extractor.BinarySearchSeeker;
import androidx.media2.exoplayer.external.extractor.ExtractorInput;
import androidx.media2.exoplayer.external.extractor.ts.TsUtil;
import androidx.media2.exoplayer.external.util.ParsableByteArray;
import androidx.media2.exoplayer.external.util.TimestampAdjuster;
import androidx.media2.exoplayer.external.util.Util;

import java.io.IOException;

/**
 * Seeker that uses the timestamps of a transport stream.
 */
/* package */ final class TsSeeker extends BinarySearchSeeker {

  private static final int TS_PACKET_SIZE = 188;
  /**
   * Sentinel for "no timestamp"; readPcrFromPacket results and lastFoundTimestampUs are compared
   * against it.
   */
  private static final long TIME_UNSET = -9223372036854775807L;

  public TsSeeker(TimestampAdjuster durationSource, long durationUs, long inputLength, int outputPid) {
    // The time bounds are 0 and durationUs + 1 and the byte bounds are 0 and inputLength. One
    // packet size is passed as bytes per frame and five packets as the minimum search range.
    super(
        new BinarySearchSeeker.DefaultSeekTimestampConverter(),
        new TsTimestampSearcher(outputPid, durationSource),
        durationUs, 0, durationUs + 1,
        0, inputLength,
        TS_PACKET_SIZE,
        /* five packets */ 940);
  }

  private static final class TsTimestampSearcher implements BinarySearchSeeker.TimestampSeeker {

    private final ParsableByteArray packetBuffer;
    private final int packetSize;
    private final TimestampAdjuster source;

    public TsTimestampSearcher(int packetSize, TimestampAdjuster source) {
      this.packetSize = packetSize;
      this.source = source;
      packetBuffer = new ParsableByteArray();
    }

    @Override
    public void onSeekFinished() {
      // Resetting to an empty array releases the window of up to 112,800 bytes held between
      // probes.
      packetBuffer.reset(Util.EMPTY_BYTE_ARRAY);
    }

    @Override
    public BinarySearchSeeker.TimestampSearchResult searchForTimestamp(
        ExtractorInput input, long targetTimestamp, BinarySearchSeeker.OutputFrameHolder outputFrameHolder)
        throws IOException, InterruptedException {
      long inputPosition = input.getPosition();
      // Reads at most 600 packets
      int bytesToSearch = (int) Math.min(112800L, input.getLength() - inputPosition);
      packetBuffer.reset(bytesToSearch);
      input.readFully(packetBuffer.data, 0, bytesToSearch);
      return findTimestampPosition(packetBuffer, targetTimestamp, inputPosition);
    }

    private BinarySearchSeeker.TimestampSearchResult findTimestampPosition(ParsableByteArray packetBuffer, long targetTimestamp, long inputPosition) {
      int startOfLastPacketPosition = -1;
      int endOfLastPacketPosition = -1;
      long lastFoundTimestampUs = TIME_UNSET;

      int searchStartPosition = packetBuffer.getPosition();
      while (packetBuffer.bytesLeft() >= TS_PACKET_SIZE) {
        // Each packet starts at the next sync byte, so stray bytes are skipped; if a whole packet
        // doesn't fit after it, scanning stops.
        int startOfPacket = TsUtil.findSyncBytePosition(packetBuffer.data, packetBuffer.getPosition(), packetBuffer.limit());
        int endOfPacket = startOfPacket + TS_PACKET_SIZE;
        if (endOfPacket > packetBuffer.limit()) {
          break;
        }
        long timestampPTS = TsUtil.readPcrFromPacket(packetBuffer, startOfPacket, packetSize);
        if (timestampPTS != TIME_UNSET) {
          long timestampUs = source.adjustTsTimestamp(timestampPTS);
          // A timestamp past the target with none before it means the whole window is late, so the
          // result is overestimated at the window start. Otherwise the target is at the previous
          // timestamped packet: for a 5.0 s target, packets at 4.85 s and then 5.2 s resolve to
          // the 4.85 s packet.
          if (timestampUs > targetTimestamp) {
            if (lastFoundTimestampUs == TIME_UNSET) {
              return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(timestampUs, inputPosition);
            } else if (timestampUs > targetTimestamp) {
              return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(inputPosition + startOfLastPacketPosition);
            }
          } else if (timestampUs + 100000L > targetTimestamp) {
            return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(inputPosition + startOfPacket);
          } else {
            startOfLastPacketPosition = startOfPacket;
            lastFoundTimestampUs = timestampUs;
          }
        }
        packetBuffer.setPosition(endOfPacket);
        endOfLastPacketPosition = endOfPacket;
      }

      // If timestamps were seen, all of them were too early, so the search resumes past the last
      // whole packet scanned; otherwise the window held no timestamp.
      if (lastFoundTimestampUs != TIME_UNSET) {
        return BinarySearchSeeker.TimestampSearchResult.underestimatedResult(lastFoundTimestampUs, inputPosition + endOfLastPacketPosition);
      } else {
        return BinarySearchSeeker.TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
      }
    }
  }
}
