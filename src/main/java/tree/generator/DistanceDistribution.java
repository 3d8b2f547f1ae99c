/*
 * Loads a histogram of branch distances from the classpath resource named by distance_file, using
 * GistoPlotMaker.readHisto. On any error it prints the stack trace and returns null.
 */
package tree.generator;

import java.io.BufferedReader;
import java.io.InputStreamReader;

import util.gisto.GistoPlotMaker;
import util.gisto.Histogramm;

public class DistanceDistribution {
    
    public static final String distance_file="myTree_distances.txt";

    public static Histogramm getBranchesDistribution(){
             try {
            BufferedReader br = new BufferedReader(new InputStreamReader(ClassLoader.getSystemResourceAsStream(distance_file)));
            Histogramm h=GistoPlotMaker.readHisto(br);
            br.close();
            return h;
        }
        catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
