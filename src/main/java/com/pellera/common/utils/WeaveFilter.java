package com.pellera.common.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.math3.stat.regression.RegressionResults;
import org.apache.commons.math3.stat.regression.SimpleRegression;

public class WeaveFilter {
    //方程参数中的状态系数，单位的一维空间方程中这个因子为1
    static float A=1;
    static float H= 1;
    /**
     * Q is the process noise and R is the measurement noise. Both are shared by every caller, so
     * changing them affects all later calls.
     */
    public static  double Q=0.1;
    public static  double R=2.5;

    /**
     * One-dimensional Kalman filter with A = H = 1, so each prediction is the previous estimate.
     * Only indices 1 to dataLength-1 are filtered, and dataLength must not exceed
     * mReadings.length. Slot 0 holds the seed, not mReadings[0]. Example with the defaults: PreP =
     * 1 + 0.1 = 1.1, gain = 1.1 / 3.6 ≈ 0.306, new p ≈ 0.764.
     */
    public synchronized static Map<String, Object> kalman(double[] mReadings, int dataLength, Double  firstValue,  Double  firstP){
        int len = mReadings.length;

        double[] data = zeros(len); // len KF 滤波结果 Kalman filter results
        double[] p = zeros(len); // len KF error covariance 与该卡尔曼滤波结果对应的协方差的数组  The array of covariance corresponding to the Kalman filter results
        double[] preX = zeros(len); // len predicted estimates 先验估计数组 Prior estimation array
        double[] PreP = zeros(len); // len predicted error covariances：先验误差预估 prior error prediction
        double[] kalmanGain = zeros(len); // len Kalman gain：卡尔曼增益比例
        //初始值初始化
        if (firstValue == null){
            // When no seed is given, the filter starts from -60 with covariance 1.
            data[0] =-60.0f;
        } else {
            data[0] = firstValue;

        }
        if (firstP ==null){
            p[0] =1.0f;
        } else {
            p[0] =firstP;
        }

        for (int i = 1; i < dataLength; i++) {
            //先验预估值赋值
            preX[i] = A * data[i - 1];  //预测估计值 predicted estimate
            PreP[i] = A * p[i - 1] + Q;  //预测估计协方差 predicted estimate covariance
            kalmanGain[i] = PreP[i] / (PreP[i] + R);
            data[i] = preX[i] + kalmanGain[i] * (mReadings[i] - H * preX[i]);  //卡尔曼滤波结果 Kalman filtering results
            p[i] = (1 - kalmanGain[i] * H) * PreP[i];  //更新结果的协方差 The update result is covariance
        }
        Map<String,Object>   result=new HashMap<>();
        result.put("data",data);
        // The returned "p" comes from the last array slot. The loop fills that slot only when
        // dataLength equals mReadings.length.
        result.put("p", p[p.length-1]);
        return  result;
    }

    private static double[] zeros(int numZeros) {
        double[] zeros = new double[numZeros];
        for (int i = 0; i < numZeros; i++) {
            zeros[i] = 0d;
        }
        return zeros;
    }

    public static void agv() {

    }

    /**
     * Fits y against its index 0..n-1 and returns {intercept, slope, R²}. For y = {1, 3, 5} it
     * returns {1, 2, 1}. SimpleRegression throws when given fewer than three points.
     */
    public static double[] linearFit(double[] y) {
        List<double[]> points = new ArrayList<>();

        // Create a set of data points
        for (int i = 0; i < y.length; i++) {
            points.add(new double[]{i, y[i]});
        }

        // Convert to Simple Array
        double[][] data = points.toArray(new double[0][]);

        // Initialize Linear Model
        SimpleRegression regression = new SimpleRegression();

        // Load data in Regression
        regression.addData(data);

        // Fit the regression
        RegressionResults results = regression.regress();

        return new double[]{results.getParameterEstimate(0), results.getParameterEstimate(1), results.getRSquared()};
    }


}
