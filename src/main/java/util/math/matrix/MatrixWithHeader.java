package util.math.matrix;

/**
 * Pairs a square matrix with one name per row and column, checked in the constructor, and forwards
 * rate checks to Matrix.
 */
public class MatrixWithHeader {
    final String[] header;
    double[][] data;

    public MatrixWithHeader(double[][] data, String[] names) throws Exception {
        // Rejects nulls, a name count that differs from the row count, and data that is not square
        // as judged by row 0.
        if (data == null || names == null || !(data.length == names.length) || !(data.length == data[0].length))
            throw new Exception("Bad Matrix or header in MatrixHeader class");
        this.data = data;
        this.header = names;
    }

    public String[] getHeader() {
        return header;
    }

    /**
     * Returns the stored array itself, so edits made through it change this object.
     */
    public double[][] getData() {
        return data;
    }

    public void checkRateMatrix() throws Exception {
        Matrix.checkRateMatrix(data);
    }

    public void checkRateLimits() throws Exception {
        Matrix.checkRateLimits(data);
    }

    public int getSize() {
        return data.length;
    }

}
