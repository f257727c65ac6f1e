/*
 * Builds JFreeChart datasets from high, medium and low vulnerability counts and applies fixed
 * styling to charts created elsewhere. The two dataset builders add the three severities in the
 * order high, medium, low, so they become pie sections 0, 1 and 2 or bar series 0, 1 and 2. The
 * process methods colour those indices red, amber and green. Every process method takes the chart
 * as an Object and casts it, so the caller must pass a JFreeChart with the matching plot and
 * renderer types.
 */
package com.adventnet.netvax.client.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.renderer.category.BarRenderer;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class GraphUtil{

    /**
     * Returns whole-number percentages, truncated by long division: counts 1, 1, 1 give 33 each.
     * When the total is zero, every value stays 0, which avoids dividing by zero.
     */
    public DefaultPieDataset getVulPieDataSet(long high,long medium,long low) throws Exception{
        long total=high+medium+low;
        long highper=0,mediumper=0,lowper=0;
        if(total!= 0){
            // values as percentage(%) of the total
            highper=(high*100)/total;
            mediumper=(medium*100)/total;
            lowper=(low*100)/total;
        }
        DefaultPieDataset data = new DefaultPieDataset();
        data.setValue("high%", highper);
        data.setValue("medium%", mediumper);
        data.setValue("low%", lowper);
        return data;
    }

    /**
     * Each severity is added as its own series and its own category, so every bar sits in a
     * separate column and takes the colour of its series index in processBarChart.
     */
    public DefaultCategoryDataset getVulBarDataSet(long high,long medium,long low) throws Exception{
        DefaultCategoryDataset dataset = new DefaultCategoryDataset();
        dataset.addValue(high,"high","high");
        dataset.addValue(medium,"medium","medium");
        dataset.addValue(low,"low","low");
        return dataset;
    }

    /**
     * Expects a chart whose plot is a PiePlot3D; any other plot type fails the cast with a
     * ClassCastException. The params map is not read.
     */
    public void processPieChart(Object chart, Map params) throws Exception{
        // A GradientPaint with the same start point and the same colour at both ends paints one
        // solid colour.
        GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, new Color(0xFF0000), 0.0f, 0.0f, new Color(0xFF0000));
         GradientPaint gp1 = new GradientPaint(0.0f, 0.0f, new Color(0xFFB51E), 0.0f, 0.0f, new Color(0xFFB51E));
         GradientPaint gp2 = new GradientPaint(0.0f, 0.0f, new Color(0x68BE51), 0.0f, 0.0f, new Color(0x68BE51));

         JFreeChart jfree = (JFreeChart) chart;
         jfree.setAntiAlias( true );
         jfree.setBorderPaint(new Color(0xFFFFFF));
         jfree.setBackgroundPaint(new Color(0xFFFFFF));



         PiePlot3D plot = (PiePlot3D)((JFreeChart)chart).getPlot();
         plot.setDepthFactor(0.12);
         plot.setForegroundAlpha(0.50f);
         // Section indices follow the key order of getVulPieDataSet, so high is red, medium is
         // amber and low is green.
         plot.setSectionPaint(0, gp0);
         plot.setSectionPaint(1, gp1);
         plot.setSectionPaint(2, gp2);
         plot.setSectionOutlinePaint(new Color(0x463E3F));
         plot.setStartAngle(45);
         plot.setLabelGap(0.001);
         plot.setLabelFont(new Font("Verdana", Font.PLAIN, 9));
         plot.setInteriorGap(0.15);
         plot.setOutlinePaint(null);
         plot.setLabelOutlinePaint(new Color(0xFFFFFF));
         plot.setNoDataMessage("No Data Found");
         plot.setMaximumLabelWidth(.2);
        }

    /**
     * Styles a chart built from getVulBarDataSet. It expects a CategoryPlot with a NumberAxis
     * range axis and a BarRenderer.
     */
    public void processBarChart(Object chart, Map params) throws Exception{
        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias( true );
        jfree.setBorderPaint(new Color(0xFFFFFF));
         jfree.setBackgroundPaint(new Color(0xFFFFFF));

        CategoryPlot ctp=jfree.getCategoryPlot();
        CategoryAxis axis = ctp.getDomainAxis();
        axis.setSkipCategoryLabelsToFit(true);
        axis.setLabelFont(new Font("Arial", Font.PLAIN, 9));
        ctp.setForegroundAlpha(0.75f);

        NumberAxis rangeAxis = (NumberAxis) ctp.getRangeAxis();
        // Integer tick units keep the axis labels to whole numbers, which suits counts.
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        BarRenderer brender=(BarRenderer)ctp.getRenderer();
        GradientPaint gp0 = new GradientPaint(0.0f, 0.0f, new Color(0xCF0000), 0.0f, 0.0f, new Color(0xCF0000));
        GradientPaint gp1 = new GradientPaint(0.0f, 0.0f, new Color(0xFFB51E), 0.0f, 0.0f, new Color(0xFFB51E));
        GradientPaint gp2 = new GradientPaint(0.0f, 0.0f, new Color(0x68BE51), 0.0f, 0.0f, new Color(0x68BE51));

       // Series 0, 1 and 2 are high, medium and low in the order getVulBarDataSet adds them.
       brender.setSeriesPaint(0, gp0);
        brender.setSeriesPaint(1, gp1);
        brender.setSeriesPaint(2, gp2);
        brender.setDrawBarOutline(true);
        // The maximum bar width is a fraction of the plot width, so 0.04 caps each bar at 4
        // percent of it.
        brender.setMaxBarWidth(.04);
        brender.setOutlinePaint(new Color(0x463E3F));
    }

    /**
     * Single-series variant: only series 0 is painted, using the caller's colour c, and other
     * series keep the renderer's default paint.
     */
    public void process2dBarChart(Object chart, Map params,Color c) throws Exception{
        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias( true );
        jfree.setBorderPaint(new Color(0xFFFFFF));
         jfree.setBackgroundPaint(new Color(0xFFFFFF));

        jfree.setBorderPaint(Color.white);
        jfree.setBackgroundPaint(Color.white);

        CategoryPlot ctp=jfree.getCategoryPlot();
        CategoryAxis axis = ctp.getDomainAxis();

        // Tilts category labels upward by PI/8 radians (22.5 degrees) so that long names fit under
        // narrow bars.
        axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.0));
        axis.setLabelAngle(0.0);
        axis.setLowerMargin(0.02);
        axis.setUpperMargin(0.02);
        axis.setCategoryMargin(0.1);
        axis.setCategoryLabelPositionOffset(1);
        axis.setSkipCategoryLabelsToFit(true);
        axis.setLabelFont(new Font("Arial", Font.PLAIN, 9));

        ctp.setBackgroundPaint(new Color(0xFFFFFF));

        NumberAxis rangeAxis = (NumberAxis) ctp.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

        BarRenderer brender=(BarRenderer)ctp.getRenderer();
        GradientPaint gp0 = new GradientPaint(0.0f, 0.0f,c, 0.0f, 0.0f, c);

        brender.setSeriesPaint(0, gp0);

        brender.setMaxBarWidth(.02);
        brender.setOutlinePaint(new Color(0x463E3F));
    }

    /**
     * Applies the same axis layout as process2dBarChart but sets no series paint, so bars keep the
     * renderer's default colours, drawn at 80 percent opacity.
     */
    public  void processVerticalBarChart(Object chart, Map params) throws Exception{
        JFreeChart jfree = (JFreeChart) chart;
        jfree.setAntiAlias( true );
        jfree.setBorderPaint(Color.white);
        jfree.setBackgroundPaint(Color.white);


        CategoryPlot ctp=jfree.getCategoryPlot();
        CategoryAxis axis = ctp.getDomainAxis();

        axis.setCategoryLabelPositions(CategoryLabelPositions.createUpRotationLabelPositions(Math.PI / 8.0));
        axis.setLabelAngle(0.0);
        axis.setLowerMargin(0.02);
        axis.setUpperMargin(0.02);
        axis.setCategoryMargin(0.1);
        axis.setCategoryLabelPositionOffset(1);
        axis.setSkipCategoryLabelsToFit(true);
        axis.setLabelFont(new Font("Arial", Font.PLAIN, 9));

        ctp.setBackgroundPaint(new Color(0xFFFFFF));
        ctp.setForegroundAlpha(0.80f);

        NumberAxis rangeAxis = (NumberAxis) ctp.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());


        BarRenderer brender=(BarRenderer)ctp.getRenderer();
        brender.setDrawBarOutline(true);
        brender.setMaxBarWidth(.04);
        brender.setOutlinePaint(new Color(0x463E3F));

    }

}
