package com.welrozo.mytimesheetpro;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

public class timeConversion {
	
	private String DECIMAL_SEPARATOR = "\\.";
	
	public timeConversion(){
		DecimalFormat df = new DecimalFormat();
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		// Split on the default locale's separator, because the DecimalFormat output below uses it.
		DECIMAL_SEPARATOR = ""+dfs.getDecimalSeparator();
		// escape a dot so it can be used as a split regex
		if(DECIMAL_SEPARATOR.contains(".")){
			DECIMAL_SEPARATOR = "\\"+DECIMAL_SEPARATOR;	
		}
	}  	
	
    public static double round2(double num){
    	double result = num*100;
    	result = Math.round(result);
    	result = result/100;
    	return result;
    }
	
	/**
	 * Returns the minutes of time's fraction, negated when negative: 1.5 gives 30, -2.5 gives -30.
	 */
	public int dblTimetoMin(Double time) {
		DecimalFormat df = new DecimalFormat("0.00");
		Double d = time % 1 / 100;
		d = d * 60;
		String timeStr = df.format(d);
		String[] timeS = timeStr.split(DECIMAL_SEPARATOR);
		String timeSec = timeS[1];
		int min = new Integer(timeSec).intValue();
		if (d < 0){
			min = min * -1;
		}
		return min;    
	}
	
	/**
	 * Returns the whole hours of time, negative for a negative time: -2.5 gives -2.
	 */
	public int dblTimetoHour(Double time) {
		return time.intValue();
	}	
	
	/**
	 * 7 h 20 min gives 7.333, rounded to 7.33.
	 */
	public Double hoursToTime(Integer hours, Integer minutes) {
		Double retD = (double) 0;
		//set hour part
		retD = retD + hours;
		//set minutes part
		Double minDec = new Double(minutes.toString());
		minDec = minDec / 60;
		retD = retD + minDec;
		//prepare return
		retD = round2(retD);
		return retD; 
	}

}
