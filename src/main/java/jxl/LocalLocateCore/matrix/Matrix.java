/*
 * Dense row-major matrix with only the operations the Kalman filter needs. Each operation checks
 * dimensions, throws IllegalArgumentException on a mismatch and builds a new result, so operands
 * stay unchanged and calls can be chained. Only set mutates an instance.
 */
package jxl.LocalLocateCore.matrix;

/**
 * 小型稠密矩阵（行优先 double[][]），供卡尔曼滤波使用：乘、加、减、转置、求逆。
 * 运算都返回新矩阵，不改动参与运算的矩阵。
 */
public class Matrix {

	private final double[][] data;
	private final int rows;
	private final int cols;

	public Matrix(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		data = new double[rows][cols];
	}

	/** 复制给定数组的内容 */
	public Matrix(double[][] values) {
		// The column count comes from the first row. An empty array gives a 0x0 matrix, and any
		// row of a different length is rejected.
		this(values.length, values.length == 0 ? 0 : values[0].length);
		for (int i = 0; i < rows; i++) {
			if (values[i].length != cols) {
				throw new IllegalArgumentException("rows of different length");
			}
			System.arraycopy(values[i], 0, data[i], 0, cols);
		}
	}

	public static Matrix identity(int n) {
		Matrix m = new Matrix(n, n);
		for (int i = 0; i < n; i++) {
			m.data[i][i] = 1;
		}
		return m;
	}

	public int getRowDimension() {
		return rows;
	}

	public int getColumnDimension() {
		return cols;
	}

	public double get(int i, int j) {
		return data[i][j];
	}

	public void set(int i, int j, double value) {
		data[i][j] = value;
	}

	/**
	 * Triple loop: an m×k times k×n product needs m·n·k multiplications and returns an m×n matrix.
	 */
	public Matrix times(Matrix b) {
		if (cols != b.rows) {
			throw new IllegalArgumentException("inner dimensions differ");
		}
		Matrix c = new Matrix(rows, b.cols);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < b.cols; j++) {
				double s = 0;
				for (int k = 0; k < cols; k++) {
					s += data[i][k] * b.data[k][j];
				}
				c.data[i][j] = s;
			}
		}
		return c;
	}

	public Matrix plus(Matrix b) {
		checkSameSize(b);
		Matrix c = new Matrix(rows, cols);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				c.data[i][j] = data[i][j] + b.data[i][j];
			}
		}
		return c;
	}

	public Matrix minus(Matrix b) {
		checkSameSize(b);
		Matrix c = new Matrix(rows, cols);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				c.data[i][j] = data[i][j] - b.data[i][j];
			}
		}
		return c;
	}

	public Matrix transpose() {
		Matrix t = new Matrix(cols, rows);
		for (int i = 0; i < rows; i++) {
			for (int j = 0; j < cols; j++) {
				t.data[j][i] = data[i][j];
			}
		}
		return t;
	}

	/** 高斯-约当消元（部分选主元）求逆；奇异矩阵抛出 ArithmeticException */
	public Matrix inverse() {
		if (rows != cols) {
			throw new IllegalArgumentException("not square");
		}
		int n = rows;
		double[][] a = new double[n][2 * n];
		for (int i = 0; i < n; i++) {
			System.arraycopy(data[i], 0, a[i], 0, n);
			a[i][n + i] = 1;
		}
		for (int col = 0; col < n; col++) {
			// Partial pivoting picks the row with the largest magnitude in this column. For
			// [[0,2],[1,0]], row 1 is swapped up and the result is [[0,1],[0.5,0]].
			int pivot = col;
			for (int r = col + 1; r < n; r++) {
				if (Math.abs(a[r][col]) > Math.abs(a[pivot][col])) {
					pivot = r;
				}
			}
			// The threshold is absolute, not relative to scale, so a matrix whose entries are all
			// near 1e-13 counts as singular.
			if (Math.abs(a[pivot][col]) < 1e-12) {
				throw new ArithmeticException("singular matrix");
			}
			double[] tmp = a[col];
			a[col] = a[pivot];
			a[pivot] = tmp;
			double p = a[col][col];
			for (int j = 0; j < 2 * n; j++) {
				a[col][j] /= p;
			}
			// Clears this column in every other row, above and below, so no back-substitution pass
			// is needed.
			for (int r = 0; r < n; r++) {
				if (r != col && a[r][col] != 0) {
					double f = a[r][col];
					for (int j = 0; j < 2 * n; j++) {
						a[r][j] -= f * a[col][j];
					}
				}
			}
		}
		Matrix inv = new Matrix(n, n);
		for (int i = 0; i < n; i++) {
			System.arraycopy(a[i], n, inv.data[i], 0, n);
		}
		return inv;
	}

	private void checkSameSize(Matrix b) {
		if (rows != b.rows || cols != b.cols) {
			throw new IllegalArgumentException("sizes differ");
		}
	}
}
