/*
 * Smooths 2-D position fixes with a constant-velocity Kalman filter. The caller sets the
 * transition matrix, then passes each (x, y) measurement to Correct, which predicts with the
 * transition and process noise and then blends in the measurement. The first Correct after
 * construction or resetFilter only seeds the state, so resetFilter is how a caller drops an
 * outdated velocity. Every public method locks the instance, so state and covariance always change
 * together.
 */
package jxl.LocalLocateCore.kalman;

import jxl.LocalLocateCore.matrix.Matrix;

/**
 * 平面位置的卡尔曼滤波：状态 (x, y, vx, vy)，量测 (x, y)。
 * setTransition 给出状态转移矩阵（匀速模型，dt 在 [0][2] 与 [1][3]）；Correct 先预测再用量测
 * 修正，返回 4x1 的状态。第一次 Correct（或 resetFilter 之后）直接以量测为位置、速度为 0。
 * 过程噪声按 dt 取加速度白噪声模型，量测噪声为各向 MEASUREMENT_VARIANCE。
 */
public class LocateKalmanFilter {

	/** 加速度方差（坐标单位²/s⁴） */
	static final double ACCELERATION_VARIANCE = 0.5;
	/** 指纹定位的量测方差（坐标单位²），约 2.5 单位的标准差 */
	static final double MEASUREMENT_VARIANCE = 6.0;
	/** 初始速度方差 */
	static final double INITIAL_VELOCITY_VARIANCE = 4.0;

	/**
	 * Starts as identity, which means dt = 0 and zero process noise until setTransition is called.
	 */
	private Matrix transition = Matrix.identity(4);
	private final Matrix measurement;
	private final Matrix measurementNoise;
	private Matrix state;
	private Matrix covariance;
	private boolean initialized = false;

	public LocateKalmanFilter() {
		measurement = new Matrix(new double[][] { { 1, 0, 0, 0 }, { 0, 1, 0, 0 } });
		measurementNoise = new Matrix(new double[][] { { MEASUREMENT_VARIANCE, 0 },
				{ 0, MEASUREMENT_VARIANCE } });
	}

	public synchronized void setTransition(double[][] transitionMatrix) {
		transition = new Matrix(transitionMatrix);
	}

	/** meas 为 2x1 的 (x, y) 量测 */
	public synchronized Matrix Correct(double[][] meas) {
		Matrix z = new Matrix(meas);
		// Seeding step: position equals the measurement, velocity is zero and covariance is
		// diag(6, 6, 4, 4). No prediction runs on this call.
		if (!initialized) {
			state = new Matrix(4, 1);
			state.set(0, 0, z.get(0, 0));
			state.set(1, 0, z.get(1, 0));
			covariance = new Matrix(4, 4);
			covariance.set(0, 0, MEASUREMENT_VARIANCE);
			covariance.set(1, 1, MEASUREMENT_VARIANCE);
			covariance.set(2, 2, INITIAL_VELOCITY_VARIANCE);
			covariance.set(3, 3, INITIAL_VELOCITY_VARIANCE);
			initialized = true;
			return copy(state);
		}
		// 预测
		Matrix predicted = transition.times(state);
		// P' = F P Fᵀ + Q, with dt read back from transition entry [0][2], so the noise scales
		// with whatever step the caller put into F.
		Matrix predictedCov = transition.times(covariance).times(transition.transpose())
				.plus(processNoise(transition.get(0, 2)));
		// 修正
		Matrix innovation = z.minus(measurement.times(predicted));
		Matrix s = measurement.times(predictedCov).times(measurement.transpose())
				.plus(measurementNoise);
		// K = P' Hᵀ S⁻¹; S is 2x2, so the only inverse taken per step is of a 2x2 matrix.
		Matrix gain = predictedCov.times(measurement.transpose()).times(s.inverse());
		state = predicted.plus(gain.times(innovation));
		covariance = Matrix.identity(4).minus(gain.times(measurement)).times(predictedCov);
		return copy(state);
	}

	public synchronized void resetFilter() {
		initialized = false;
		state = null;
		covariance = null;
	}

	/**
	 * Discrete white-acceleration noise. For example, dt = 1 gives 0.125 on position, 0.25 on
	 * position–velocity and 0.5 on velocity; dt = 2 gives 2.0 in all three places.
	 */
	private static Matrix processNoise(double dt) {
		double q = ACCELERATION_VARIANCE;
		double dt2 = dt * dt;
		double dt3 = dt2 * dt / 2;
		double dt4 = dt2 * dt2 / 4;
		return new Matrix(new double[][] { { dt4 * q, 0, dt3 * q, 0 },
				{ 0, dt4 * q, 0, dt3 * q }, { dt3 * q, 0, dt2 * q, 0 },
				{ 0, dt3 * q, 0, dt2 * q } });
	}

	/**
	 * Returns a separate matrix, so callers cannot change the filter's state through the result.
	 */
	private static Matrix copy(Matrix m) {
		Matrix c = new Matrix(m.getRowDimension(), m.getColumnDimension());
		for (int i = 0; i < m.getRowDimension(); i++) {
			for (int j = 0; j < m.getColumnDimension(); j++) {
				c.set(i, j, m.get(i, j));
			}
		}
		return c;
	}
}
