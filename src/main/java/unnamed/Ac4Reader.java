package unnamed;

import androidx.annotation.Nullable;
import androidx.media2.exoplayer.external.Format;
import androidx.media2.exoplayer.external.audio.W;
import androidx.media2.exoplayer.external.util.nL;
import androidx.media2.exoplayer.external.util.xw;

/**
 * Parses a continuous ac-4 byte stream and extracts individual frames.
 */
public final class Ac4Reader implements ElementaryStreamReader {

  private static final int HEADER_SIZE = 16;

  @Nullable
  private final String language;

  // Holds the header bytes.
  private final xw headerBits;
  private final nL headerBuffer;

  private String trackId;
  private SampleSink output;

  /**
   * State 0 scans for the sync word, 1 fills the 16-byte header, 2 copies the rest of the frame.
   */
  private int state = 0;
  private int bytesRead = 0;

  // Used when parsing the header.
  private boolean foundSync = false;
  private boolean hasCrc = false;
  private Format format;
  private long durationUs;
  /**
   * Counts the header bytes too, since bytesRead carries on from the header into the body.
   */
  private int frameSize;

  // Timestamp of the current sample.
  private long timeUs;

  public Ac4Reader() {
    this(null);
  }

  public Ac4Reader(@Nullable String language) {
    this.language = language;
    headerBits = new xw(new byte[HEADER_SIZE]);
    headerBuffer = new nL(headerBits.l_4);
  }

  @Override
  public void seek() {
    // Drops any partial frame; the next input is scanned for a fresh sync word.
    state = 0;
    bytesRead = 0;
    foundSync = false;
    hasCrc = false;
  }

  @Override
  public void createTracks(ExtractorOutput extractorOutput, TsPayloadReader.TrackIdGenerator idGenerator) {
    idGenerator.generateNewId();
    trackId = idGenerator.getFormatId();
    output = extractorOutput.track(idGenerator.getTrackId(), 1);
  }

  @Override
  public void packetStarted(long pesTimeUs, int flags) {
    timeUs = pesTimeUs;
  }

  @Override
  public void packetFinished() {
    // Do nothing.
  }

  @Override
  public void consume(nL data) {
    while (data.l() > 0) {
      switch (state) {
        case 0:
          // findSync consumes both sync bytes, so they are written back and reading resumes at
          // offset 2.
          if (findSync(data)) {
            state = 1;
            // Restore the sync word consumed while searching for it.
            headerBuffer.l_4[0] = (byte) 0xAC;
            headerBuffer.l_4[1] = (byte) (hasCrc ? 0x41 : 0x40);
            bytesRead = 2;
          }
          break;
        case 1:
          // Partial reads keep their progress in bytesRead across consume calls.
          if (readBytes(data, headerBuffer.l_4, HEADER_SIZE)) {
            parseHeader();
            headerBuffer.Pr(0);
            // The header is emitted as well, so each sample holds the whole frame.
            output.appendData(headerBuffer, HEADER_SIZE);
            state = 2;
          }
          break;
        case 2:
          // Takes only what the frame still needs; leftover input goes back to the sync search.
          int bytesToRead = Math.min(data.l(), frameSize - bytesRead);
          output.appendData(data, bytesToRead);
          bytesRead += bytesToRead;

          if (bytesRead == frameSize) {
            output.commitSample(timeUs, 1, frameSize, 0, null);
            // Later frames in the same packet get successive timestamps until packetStarted resets
            // it.
            timeUs += durationUs;
            state = 0;
          }
          break;
      }
    }
  }

  private void parseHeader() {
    headerBits.P(0);
    W.W_2 frame = W.h(headerBits);
    // A new format is set only when the parsed values differ or the type changes.
    if (format == null
        || frame.B != format.oc
        || frame.W != format.pA
        || !"audio/ac4".equals(format.C)) {
      format =
          Format.Z(
              trackId,
              "audio/ac4",
              null,
              -1,
              -1,
              frame.B,
              frame.W,
              null,
              null,
              0,
              language);
      output.setFormat(format);
    }
    frameSize = frame.h;
    // Integer division truncates, e.g. 2048 and 48000 give 42666.
    durationUs = (1000000L * frame.u) / format.pA;
  }

  private boolean readBytes(nL input, byte[] buffer, int targetLength) {
    int bytesToRead = Math.min(input.l(), targetLength - bytesRead);
    input.o(buffer, bytesRead, bytesToRead);
    bytesRead += bytesToRead;

    return bytesRead == targetLength;
  }

  /**
   * foundSync persists across calls, so a sync word split between inputs is still found; a
   * repeated 0xAC stays a candidate first byte.
   */
  private boolean findSync(nL buffer) {
    while (buffer.l() > 0) {
      if (foundSync) {
        int secondByte = buffer.nL();
        // Check for header type.
        foundSync = (secondByte == 0xAC);
        hasCrc = (secondByte == 0x41);

        if (hasCrc || secondByte == 0x40) {
          return true;
        }
      } else {
        // First sync byte.
        foundSync = (buffer.nL() == 0xAC);
      }
    }
    return false;
  }
}
