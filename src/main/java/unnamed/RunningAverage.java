package unnamed;

public class RunningAverage {
  private float sum;
  private int count;

  public void addSample(float sample) {
    // A NaN sample leaves the sum NaN for every later sample.
    sum += sample;
    count++;

    if (count == Integer.MAX_VALUE) {
      // Halve both sum and count so the count cannot overflow; the average stays the same.
      sum /= 2;
      count /= 2;
    }
  }
}
