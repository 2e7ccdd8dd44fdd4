/*
 * Builds 256-entry forward and backward correction tables over a 0 to 65535 range from two fitted
 * curves, then maps points back through them. The first applyLut overload must run first: it fills
 * the four public arrays, the averaged backlash and the endpoint fields, and the raw-table getters
 * and the point-mapping applyLut only read that state. Endpoints are kept as percentages where one
 * percent equals 640 counts, so every later reader rebuilds the same ramp through percent2abs.
 */
package tsx.calibration;

import zennotra.math.LutInterpolator;

import tsx.gui.components.TwoWayLutEditorGraph;
import tsx.luts.NodeTwoWay;

/**
 * <pre>
 *                      CLASS TwoWayLut
 * </pre>
 * <p>
 * represents a two way lut, also calculates resulting luts from measured data
 * points.
 */
public class TsxTwoWayLut {


	/**
	 * forw and back hold residuals after a linear endpoint ramp and the backlash are removed; mean
	 * and halfDiff are their rounded average and half difference.
	 */
	public int[] forw;
	public int[] back;
	public int[] mean;
	public int[] halfDiff;

	/**
	 * Endpoint margins in percent, rounded to one decimal: the W fields measure from min, the T
	 * fields from max, L for the input axis and R for the output axis.
	 */
	public double epLW;
	public double epLT;

	public double epRW;
	public double epRT;

	/**
	 * Same endpoints as absolute counts, truncated toward zero.
	 */
	public int epabsLW;
	public int epabsLT;
	public int epabsRW;
	public int epabsRT;

	public double backlash;

   public static final double min=0;
   public static final double max=65535;

   public static final int BACKOFF_MODE_NONE =0;
   public static final int BACKOFF_MODE_FIXED =1;
   public static final int BACKOFF_MODE_AUTO =2;


   /**
    * Fixed-gain search that steps x by 1.2 times the output error, so it assumes a slope near one;
    * e.g. start 100 with value 90 and target 100 moves x to 112. It stops after the given
    * iterations or once the error is at most 1, and returns the best x seen.
    */
   public static double splineFindNearest(LutInterpolator s,double xstart, double ytarget,int iterations){
      double minDelta=1;
      double factor=1.2;
      double x=xstart;
      double y=s.value(x);
      double dy=Math.abs(y-ytarget);
      double xbest=xstart;
      double dybest=dy;
      for(int i=0;(i<iterations) && (dybest>minDelta);i++){

         x+=(ytarget-y)*factor;
         y=s.value(x);
         dy=Math.abs(y-ytarget);
         if(dy<dybest){
            dybest=dy;
            xbest=x;
         }
      }
      return xbest;
   }

   /**
    * Like splineFindNearest, but only keeps points whose output is at least target minus 1; if
    * none qualifies, xmin comes back unchanged.
    */
   public static double splineFindLarger(LutInterpolator s,double xmin, double ytarget,int iterations){
      double minDelta=1;
      double factor=1.2;
      double x=xmin;
      double y=s.value(x);
      double dy=Math.abs(y-ytarget);
      double xbest=xmin;
      double dybest=dy;
      for(int i=0;(i<iterations) && (dybest>minDelta);i++){
         x+=(ytarget-y)*factor;
         y=s.value(x);
         dy=Math.abs(y-ytarget);
         if( (y>=ytarget-minDelta)&& (dy<dybest)){
            dybest=dy;
            xbest=x;
         }
      }
      return xbest;
   }

   /**
    * Mirror of splineFindLarger: only outputs no more than target plus 1 are kept, else xmax is
    * returned.
    */
   public static double splineFindSmaller(LutInterpolator s,double xmax, double ytarget,int iterations){
      double minDelta=1;
      double factor=1.2;
      double x=xmax;
      double y=s.value(x);
      double dy=Math.abs(y-ytarget);
      double xbest=x;
      double dybest=dy;
      for(int i=0;(i<iterations) && (dybest>minDelta);i++){
         x+=(ytarget-y)*factor;
         y=s.value(x);
         dy=Math.abs(y-ytarget);
         if( (y<=ytarget+minDelta)&&(dy<dybest)){
            dybest=dy;
            xbest=x;
         }
      }
      return xbest;
   }



	public void applyLut(LutInterpolator fw, LutInterpolator bw,
                        double xmin, double xmax,
                        double backoffValue, int backoffMode,
                        int backlashValue, int backlashMode) {


		int l = 256;

		// Arrays are reused across calls and reallocated only when missing or of another length.
		if ((forw == null) || (forw.length!=l)) {
			forw = new int[l];
			back = new int[l];
			mean = new int[l];
			halfDiff = new int[l];
		}
		double blavg = 0;
      
      switch(backlashMode){
         case BACKOFF_MODE_NONE: blavg=0; break;
         case BACKOFF_MODE_FIXED: blavg=backlashValue; break;
         // Any mode other than none or fixed averages half the forward-minus-backward gap over 256
         // evenly spaced inputs, rounded to a whole count.
         default:
            // average half-distance between forward and backward curves
            for (int i = 0; i < l; i++) {
               double x=min + i * (max - min) / (l - 1);
               blavg += 0.5*(fw.value(x)-bw.value(x));
            }
            blavg=Math.round(blavg/l);
            break;
         }

		// backoffValue is a percent of the full range, e.g. 1 gives round(655.35) = 655.
		double minBackoff=Math.round(min+backoffValue*(max-min)/100);
      double backoff;
		switch(backoffMode){

			case BACKOFF_MODE_NONE: backoff=0; break;
			case BACKOFF_MODE_FIXED: backoff=minBackoff; break;
			default:
			// Auto uses the larger of the percent backoff and the negated backlash, so a negative
			// backlash widens the inward margin.
			case BACKOFF_MODE_AUTO: backoff=Math.max(minBackoff,-blavg); break;
		}

		xmin+=backoff;
		xmax-=backoff;

		double ymin, ymax;

      // A positive backlash shifts outputs, otherwise inputs; when an endpoint output leaves the
      // range, the search pulls x inward until the output sits on the boundary.
      if(blavg>0){
         ymin=bw.value(xmin)+blavg;
         ymax=fw.value(xmax)-blavg;
         if(ymin<min) {xmin=splineFindLarger(bw, xmin, min-blavg, 10);ymin=bw.value(xmin)+blavg;}
         if(ymax>max) {xmax=splineFindSmaller(fw, xmax, max+blavg, 10);ymax=fw.value(xmax)-blavg;}
      }else{
         ymin=bw.value(xmin+blavg);
         ymax=fw.value(xmax-blavg);
         if(ymin<min) {xmin=splineFindLarger(bw, xmin+blavg, min, 10)-blavg;ymin=bw.value(xmin+blavg);}
         if(ymax>max) {xmax=splineFindSmaller(fw, xmax-blavg, max, 10)+blavg;ymax=fw.value(xmax-blavg);}
      }

		backlash = blavg;

		epabsLW = (int) xmin;
		epabsLT = (int) xmax;
		epabsRW = (int) ymin;
		epabsRT = (int) ymax;

		epLW = abs2percent1(xmin - min);
		epLT = abs2percent1(max - xmax);
		epRW = abs2percent1(ymin - min);
		epRT = abs2percent1(max - ymax);

      // Endpoints are re-read from the rounded percentages so the table matches the ramp the
      // getters and the point mapping rebuild later.
      xmin = getxmin();
      xmax = getxmax();
      ymin = getymin();
      ymax = getymax();

		for (int i = 0; i < l; i++) {
			double xy = min + i * (max - min) / (l - 1);
			double xep = xmin + i * (xmax - xmin) / (l - 1);
			double yep = ymin + i * (ymax - ymin) / (l - 1);

			double fval, bval;
			// Positive backlash stores output residuals; otherwise the curves are inverted by
			// search and the input difference is stored.
			if(blavg>0){
				fval = fw.value(xep)-blavg - yep; //subtract yeps
				bval = bw.value(xep)+blavg - yep;
			}else{
				fval = xep-blavg-splineFindNearest(fw, xep, yep, 20); //subtract meps
				bval = xep+blavg-splineFindNearest(bw, xep, yep, 20);
			}

			forw[i] = (int) Math.round(fval);
			back[i] = (int) Math.round(bval);
			halfDiff[i] = (int) Math.round((fval - bval) / 2.0);
			mean[i] = (int) Math.round((fval + bval) / 2.0);
		}
	}//applyLut



   /**
    * Adds the output ramp and backlash back onto forw to give absolute outputs; needs applyLut to
    * have filled forw.
    */
   public int[] getRawForwardLut(){
      int l=forw.length;
      int[] fw=new int[l];

      double blavg = backlash;
      double ymin = min + percent2abs(epRW);
		double ymax = max - percent2abs(epRT);
      for(int i=0;i<l;i++){
         double y = ymin + i * (ymax - ymin) / (l - 1);
         fw[i]=(int)Math.round(forw[i]+y+blavg);
      }
      return fw;
   }


   /**
    * Backward counterpart, subtracting the backlash instead.
    */
   public int[] getRawBackwardLut(){
      int l=back.length;
      int[] fw=new int[l];

      double blavg = backlash;
      double ymin = min + percent2abs(epRW);
		double ymax = max - percent2abs(epRT);
      for(int i=0;i<l;i++){
         double y = ymin + i * (ymax - ymin) / (l - 1);
         fw[i]=(int)Math.round(back[i]+y-blavg);
      }
      return fw;
   }

   

   public double getxmin(){
      return min + percent2abs(epLW);
   }

   public double getxmax(){
      return max - percent2abs(epLT);
   }

   public double getymin(){
      return min + percent2abs(epRW);
   }

   public double getymax(){
      return max - percent2abs(epRT);
   }

   /**
    * 256 × 2.5 = 640 counts per percent, e.g. 6400 counts gives 10.0.
    */
   public static double abs2percent(double val){
      return val/(256*2.5);
   }

   public static double abs2percent1(double val){
		return Math.round(10 * abs2percent(val)) / 10.0;
   }


   public static double abs2percent2(double val){
		return Math.round(10000 * abs2percent(val)) / 100.0;
   }

   public static double percent2abs(double val){
      return val*256*2.5;
   }

   /**
    * Linear lookup with clamping at both ends; e.g. with 256 entries, x = 32767.5 gives index
    * 127.5, the average of entries 127 and 128, and x = 65535 returns the last entry.
    */
   public static double interpolateLut(double x, int[] lut){
      double index=(x - min)/(max - min)*(lut.length-1);
      int i0=(int)Math.floor(index);
      int i1=i0+1;
      double w1=index-i0;
      double w0=1-w1;
      if(i0<0) return lut[0];
      if(i1>lut.length-1) return lut[lut.length-1];
      return lut[i0]*w0+lut[i1]*w1;
   }

   public NodeTwoWay applyLutNEW(double z, boolean forward){
      TwoWayLutEditorGraph.Node res=applyLut(z, forward);
      return new NodeTwoWay(res.x, res.y);
   }

   /**
    * Maps z onto both endpoint ramps, then adds the interpolated table value and backlash to one
    * axis.
    */
   public TwoWayLutEditorGraph.Node applyLut(double z, boolean forward){


      double wx=min+percent2abs(epLW);
      double tx=max-percent2abs(epLT);
      double wy=min+percent2abs(epRW);
      double ty=max-percent2abs(epRT);

      double ex,ey;
      ex=wx+(z-min)/(max-min)*(tx-wx);
      ey=wy+(z-min)/(max-min)*(ty-wy);
      double lut=(forward?interpolateLut(z, forw):interpolateLut(z,back));
      TwoWayLutEditorGraph.Node n=new TwoWayLutEditorGraph.Node(0,0);
      // Branches on the sign as applyLut does (a backlash of zero takes the x branch); the sign
      // picks which axis the offset and backlash are applied to.
      if(backlash>0){
         n.x=ex;
         if(forward) { n.y=ey+lut+backlash;}
         else { n.y=ey+lut-backlash; }
      }else{
         n.y=ey;
         if(forward){ n.x=ex-lut-backlash;}
         else { n.x=ex-lut+backlash; }
      }
      return n;
   }
}
