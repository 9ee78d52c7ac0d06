/*
 * Computes means, variances, standard deviations and covariances for double and float arrays, plus
 * a principal-component routine that picks the two extreme points of a three-column data set, and
 * a demo that paints them as colors. In the PCA path, getPCAEndpoints centers the caller's arrays
 * in place, eigen centers them again and decomposes their 3×3 population covariance matrix with
 * Jama, the eigenvectors are ordered by eigenvalue, and each point is projected onto them. The
 * samples at the two ends of the largest-eigenvalue axis are returned with the means added back.
 * The int overload works on double copies, so its inputs stay unchanged. The unqualified variance,
 * standardDeviation and covariance methods use the sample (n - 1) forms.
 */
import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JFrame;

public class StatMaths{


    public static void main( final String[] args ){
        final double[] zs = new double[]{ 0, 0, 192, 255, 0, 0, 0, 224, 5, 48, 0, 16, 0, 10, 144, 96 };
        final double[] ys = new double[]{ 104, 108, 192, 255, 112, 116, 120, 224, 96, 84, 124, 88, 100, 92, 144, 96 };
        final double[] xs = new double[]{ 172, 160, 240, 250, 144, 128, 104, 245, 196, 224, 64, 216, 184, 208, 234, 229 };

        final JFrame j = new JFrame( "Test" );
        j.pack();
        j.setSize( 300 , 600 );
        j.setLocation( 64 , 64 );
        j.setVisible( true );
        j.setDefaultCloseOperation( JFrame.EXIT_ON_CLOSE );
        final Graphics g = j.getContentPane().getGraphics();

        final long time = System.currentTimeMillis();

        // zs is passed as the first array, so column 0 of each endpoint, used as red below, comes
        // from zs and column 2, used as blue, from xs; zs is centered in place by this call.
        final double[][] endpoints = getPCAEndpoints( zs , ys , xs );

        System.out.println( System.currentTimeMillis() - time );
        System.out.println( endpoints[ 0 ][ 0 ] + "," + endpoints[ 0 ][ 1 ] + "," + endpoints[ 0 ][ 2 ] );
        System.out.println( endpoints[ 1 ][ 0 ] + "," + endpoints[ 1 ][ 1 ] + "," + endpoints[ 1 ][ 2 ] );

        try{
          // Only four of the 16 rows are painted, each 32 pixels tall: i = 0, i = 15, floor(16 ×
          // 0.333) = 5 and floor(16 × 0.667) = 10.
          for( int i = -1 ; ++i < xs.length ; ){
            if( i == 0 ){
  
  
              final int R = (int) ( endpoints[ 0 ][ 0 ] );
              final int G = (int) ( endpoints[ 0 ][ 1 ] );
              final int B = (int) ( endpoints[ 0 ][ 2 ] );
              g.setColor( new Color( R , G , B ) );
              g.fillRect( 100 , i * 32 , 90 , 32 );
  
            }else if( i == xs.length - 1 ){
              
              final int R = (int) ( endpoints[ 1 ][ 0 ] );
              final int G = (int) ( endpoints[ 1 ][ 1 ] );
              final int B = (int) ( endpoints[ 1 ][ 2 ] );
              g.setColor( new Color( R , G , B ) );
              g.fillRect( 100 , i * 32 , 90 , 32 );
              
            }else if( i == (int)Math.floor( xs.length * 0.333 ) ){
              
              final int R1 = (int) ( endpoints[ 0 ][ 0 ] );
              final int G1 = (int) ( endpoints[ 0 ][ 1 ] );
              final int B1 = (int) ( endpoints[ 0 ][ 2 ] );
              final int R2 = (int) ( endpoints[ 1 ][ 0 ] );
              final int G2 = (int) ( endpoints[ 1 ][ 1 ] );
              final int B2 = (int) ( endpoints[ 1 ][ 2 ] );
              
              // Weights the first endpoint twice, a third of the way toward the second; e.g. R1 =
              // 30, R2 = 90 gives (30 + 30 + 90) / 3 = 50, with integer division truncating.
              final int R = ( R1 + R1 + R2 ) / 3;
              final int G = ( G1 + G1 + G2 ) / 3;
              final int B = ( B1 + B1 + B2 ) / 3;
              g.setColor( new Color( R , G , B ) );
              g.fillRect( 100 , i * 32 , 90 , 32 );
              
            }else if( i == (int)Math.floor( xs.length * 0.667 ) ){
              
              final int R1 = (int) ( endpoints[ 0 ][ 0 ] );
              final int G1 = (int) ( endpoints[ 0 ][ 1 ] );
              final int B1 = (int) ( endpoints[ 0 ][ 2 ] );
              final int R2 = (int) ( endpoints[ 1 ][ 0 ] );
              final int G2 = (int) ( endpoints[ 1 ][ 1 ] );
              final int B2 = (int) ( endpoints[ 1 ][ 2 ] );
              
              // Two thirds of the way toward the second endpoint: R1 = 30, R2 = 90 gives (30 + 90
              // + 90) / 3 = 70.
              final int R = ( R1 + R2 + R2 ) / 3;
              final int G = ( G1 + G2 + G2 ) / 3;
              final int B = ( B1 + B2 + B2 ) / 3;
              g.setColor( new Color( R , G , B ) );
              g.fillRect( 100 , i * 32 , 90 , 32 );
              
            }

          }
        } catch( final IllegalArgumentException ile ){
          // java.awt.Color rejects any component outside 0 to 255 with this exception, so the
          // endpoints are printed again to show the values that were used.
          System.out.println( "IAE: " + ile.getMessage() );
          ile.printStackTrace();
          System.out.println( endpoints[ 0 ][ 0 ] + "," + endpoints[ 0 ][ 1 ] + "," + endpoints[ 0 ][ 2 ] );
          System.out.println( endpoints[ 1 ][ 0 ] + "," + endpoints[ 1 ][ 1 ] + "," + endpoints[ 1 ][ 2 ] );
        }
      }
      

  /**
   * An empty array gives 0 / 0, which is NaN.
   */
  public static final double mean( final double[] a ){
    double sum = 0D;
    for( int i = -1 ; ++i < a.length ; ){
      sum += a[ i ];
    }
    return sum / a.length;
  }
  
  public static final double standardDeviation( final double[] a ){
    return( sampleStandardDeviation( a ) ) ;
  }
  
  /**
   * Divides the squared deviations by n - 1, so one element gives 0 / 0, NaN; e.g. {2, 4, 6}: mean
   * 4, squares 4 + 0 + 4 = 8, 8 / 2 = 4, result 2.
   */
  public static final double sampleStandardDeviation( final double[] a ){
    final double mean = mean( a );
    double sum = 0D;
    for( int i = -1 ; ++i < a.length ; ){
      final double diff = a[ i ] - mean;
      sum = sum + diff * diff;
    }
    return( Math.sqrt( sum / (a.length-1) ) ) ;
  }
  
  /**
   * Same sum divided by n: {2, 4, 6} gives 8 / 3, square root about 1.633.
   */
  public static final double populationStandardDeviation( final double[] a ){
    final double mean = mean( a );
    double sum = 0D;
    for( int i = -1 ; ++i < a.length ; ){
      final double diff = a[ i ] - mean;
      sum = sum + diff * diff;
    }
    return( Math.sqrt( sum / a.length ) );
  }
  
  public static final double variance( final double[] a ){
    return( sampleVariance( a ) ) ;
  }
  
  
  public static final double sampleVariance( final double[] a ){
    final double mean = mean( a ) ;
    double sum = 0D;
    for( int i = -1 ; ++i < a.length ; ){
      final double diff = a[ i ] - mean;
      sum = sum + diff * diff;
    }
    return( sum / ( a.length - 1 ) ) ;
  }
  
  public static final double populationVariance( final double[] a ){
    final double mean = mean( a ) ;
    double sum = 0D;
    for( int i = -1 ; ++i < a.length ; ){
      final double diff = a[ i ] - mean;
      sum = sum + diff * diff;
    }
    return( sum / ( a.length ) ) ;
  }
  
  public static final double covariance( final double[] a, final double[] b ){
    return sampleCovariance( a , b );
  }
  
  /**
   * Pairs a[i] with b[i] for every i below a.length, so b needs at least that many entries.
   */
  public static final double sampleCovariance( final double[] a , final double[] b ){
    double sum = 0D;
    final double meana = mean( a );
    final double meanb = mean( b );
    for( int i = -1 ; ++i < a.length ; ){
      sum = sum + ( ( a[ i ] - meana ) * ( b[ i ] - meanb ) );
    }
    return sum / ( a.length - 1 ) ;
  }
  
  /**
   * E.g. a = {1, 2, 3}, b = {2, 4, 6}: (-1)(-2) + 0 + (1)(2) = 4, divided by 3.
   */
  public static final double populationCovariance( final double[] a, final double[] b ){
    double sum = 0D;
    final double meana = mean( a );
    final double meanb = mean( b );
    for( int i = -1 ; ++i < a.length ; ){
      sum = sum + ( ( a[ i ] - meana ) * ( b[ i ] - meanb ) );
    }
    return sum / ( a.length ) ;
  }
  
  
  /**
   * The float versions accumulate in float, so long arrays lose more precision than the double
   * versions; square roots are taken in double and cast back.
   */
  public static final float mean( final float[] a ){
    float sum = 0F;
    for( int i = -1 ; ++i < a.length ; ){
      sum += a[ i ];
    }
    return sum / a.length;
  }
  
  public static final float standardDeviation( final float[] a ){
    return( sampleStandardDeviation( a ) ) ;
  }
  
  public static final float sampleStandardDeviation( final float[] a ){
    final float mean = mean( a );
    float sum = 0F;
    for( int i = -1 ; ++i < a.length ; ){
      final float diff = a[ i ] - mean;
      sum = sum + diff * diff;
    }
    return( (float)Math.sqrt( sum / ( a.length - 1 ) ) ) ;
  }
  
  public static final float populationStandardDeviation( final float[] a ){
    final float mean = mean( a );
    float sum = 0F;
    for( int i = -1 ; ++i < a.length ; ){
      final float diff = a[ i ] - mean;
      sum = sum + diff * diff;
    }
    return( (float)Math.sqrt( sum / a.length ) );
  }
  
  public static final float variance( final float[] a ){
    return( sampleVariance( a ) ) ;
  }
  
  public static final float sampleVariance( final float[] a ){
    final float mean = mean( a ) ;
    float sum = 0F;
    for( int i = -1 ; ++i < a.length ; ){
      final float diff = a[ i ] - mean;
      sum = sum + diff * diff;
    }
    return( sum / ( a.length - 1 ) ) ;
  }
  
  public static final float populationVariance( final float[] a ){
    final float mean = mean( a ) ;
    float sum = 0F;
    for( int i = -1 ; ++i < a.length ; ){
      final float diff = a[ i ] - mean;
      sum = sum + diff * diff;
    }
    return( sum / ( a.length ) ) ;
  }
  
  public static final float covariance( final float[] a, final float[] b ){
    return sampleCovariance( a , b );
  }
  
  public static final float sampleCovariance( final float[] a, final float[] b ){
    float sum = 0F;
    final float meana = mean( a );
    final float meanb = mean( b );
    for( int i = -1 ; ++i < a.length ; ){
      sum = sum + ( ( a[ i ] - meana ) * ( b[ i ] - meanb ) );
    }
    return sum / ( a.length - 1 ) ;
  }
  
  public static final float populationCovariance( final float[] a, final float[] b ){
    float sum = 0F;
    final float meana = mean( a );
    final float meanb = mean( b );
    for( int i = -1 ; ++i < a.length ; ){
      sum = sum + ( ( a[ i ] - meana ) * ( b[ i ] - meanb ) );
    }
    return sum / ( a.length ) ;
  }
  
  /**
   * Entry (i, j) is the population covariance of the i-th and j-th argument in the order xs, ys,
   * zs, so the diagonal holds population variances and the matrix is exactly symmetric.
   */
  public static final Matrix covarianceMatrix( double[] xs , double[] ys , double[] zs ){
    
    Matrix cov = new Matrix( 3 , 3 ) ;
    cov.set( 0 , 0 , populationCovariance( xs , xs ) );
    cov.set( 0 , 1 , populationCovariance( xs , ys ) );
    cov.set( 0 , 2 , populationCovariance( xs , zs ) );
    cov.set( 1 , 0 , populationCovariance( ys , xs ) );
    cov.set( 1 , 1 , populationCovariance( ys , ys ) );
    cov.set( 1 , 2 , populationCovariance( ys , zs ) );
    cov.set( 2 , 0 , populationCovariance( zs , xs ) );
    cov.set( 2 , 1 , populationCovariance( zs , ys ) );
    cov.set( 2 , 2 , populationCovariance( zs , zs ) );
    
    return( cov ) ;
    
  }
  
  //centers the data in place, then decomposes its covariance matrix
  public static final EigenvalueDecomposition eigen( double[] xs , double[] ys , double[] zs ){
    // Shifting data leaves covariance unchanged, so this centering only alters the caller's
    // arrays; when they are already centered, their means are zero up to rounding.
    double xmean = mean( xs );
    double ymean = mean( ys );
    double zmean = mean( zs );
    for( int i = -1 ; ++i < xs.length ; ){
      xs[ i ] -= xmean ;
      ys[ i ] -= ymean ; 
      zs[ i ] -= zmean ; 
    }
    EigenvalueDecomposition ev = new EigenvalueDecomposition( covarianceMatrix( xs , ys , zs ) );
    return( ev ) ;
  }
  
    
  /**
   * Copies into doubles so the double overload centers the copies, not the caller's arrays;
   * a.length drives the loop, so b and c need at least that many entries.
   */
  public static final int[][] getPCAEndpoints( final int[] a , final int[] b , final int[] c ){
    final int length = a.length ;
    final double x[] = new double[ length ] ;
    final double y[] = new double[ length ] ;
    final double z[] = new double[ length ] ;
    for( int i = -1 ; ++i < a.length ; ){
      x[ i ] = a[ i ] ;
      y[ i ] = b[ i ] ;
      z[ i ] = c[ i ] ;
    }
    final double[][] d = getPCAEndpoints( x , y , z ) ;
    final int[][] dd = new int[ 2 ][ 3 ] ;
    // The casts truncate toward zero, e.g. 191.8 becomes 191.
    dd[ 0 ][ 0 ] = (int)d[ 0 ][ 0 ] ;
    dd[ 0 ][ 1 ] = (int)d[ 0 ][ 1 ] ;
    dd[ 0 ][ 2 ] = (int)d[ 0 ][ 2 ] ;
    dd[ 1 ][ 0 ] = (int)d[ 1 ][ 0 ] ;
    dd[ 1 ][ 1 ] = (int)d[ 1 ][ 1 ] ;
    dd[ 1 ][ 2 ] = (int)d[ 1 ][ 2 ] ;
    return( dd ) ;
  }
  
  //note: the input arrays are centered in place
  public static final double[][] getPCAEndpoints( final double[] x1 , final double[] y1 , final double[] z1 ){
    
    final double endpoints[][] = new double[ 2 ][ 3 ] ;
    
    final double xmean = mean( x1 );
    final double ymean = mean( y1 );
    final double zmean = mean( z1 );
    
    // Counts coordinates exactly equal to their mean before subtracting it; all three counts
    // reaching the length means every point is the same.
    int xAtMean = 0 ;
    int yAtMean = 0 ;
    int zAtMean = 0 ;
    
    for( int i = -1 ; ++i < x1.length ; ){
      if( x1[ i ] == xmean ){ xAtMean++ ; } ;
      if( y1[ i ] == ymean ){ yAtMean++ ; } ;
      if( z1[ i ] == zmean ){ zAtMean++ ; } ;
      x1[ i ] -= xmean ;
      y1[ i ] -= ymean ; 
      z1[ i ] -= zmean ; 
    }
    
    //deal with all one color spaces
    if( ( xAtMean == yAtMean ) && ( yAtMean == zAtMean ) && ( zAtMean == x1.length ) ){
      
      // Every point equals the mean here, so x1[0] + xmean restores that single point for both
      // endpoints and the decomposition is skipped.
      endpoints[ 0 ][ 0 ] = x1[0] + xmean ;
      endpoints[ 0 ][ 1 ] = y1[0] + ymean ;
      endpoints[ 0 ][ 2 ] = z1[0] + zmean ;
      endpoints[ 1 ][ 0 ] = x1[0] + xmean ;
      endpoints[ 1 ][ 1 ] = y1[0] + ymean ;
      endpoints[ 1 ][ 2 ] = z1[0] + zmean ;
      return( endpoints ) ;
      
    }

    
    //original data as matrix
    final Matrix ogMatrix = new Matrix( new double[][]{ x1 , y1 , z1 } ).transpose() ;
    
    covarianceMatrix( x1 , y1 , z1 ) ;
    
    //get the eigenstuff
    final EigenvalueDecomposition eigen = eigen( x1 , y1 , z1 ) ;
    final double[] eigenvalues = eigen.getRealEigenvalues() ;
    // Column k of V is the eigenvector for eigenvalue k.
    final Matrix eigenvectorMatrix = eigen.getV() ;
    
    //get the max and min and mid eigen values
    double lowEigen = 99999999 ;
    int lowIndex = -1 ;
    double highEigen = -99999999 ;
    int highIndex = -1 ;
    int middleIndex = -1 ;
    
    // The two tests are independent, so one index can be both lowest and highest; among equal
    // eigenvalues the first index keeps its role, since later ties fail the strict comparisons.
    for( int i = -1 ; ++i < eigenvalues.length ; ){
      if( eigenvalues[ i ] < lowEigen ){
        lowEigen = eigenvalues[ i ] ;
        lowIndex = i ;
      }
      if( eigenvalues[ i ] > highEigen ){
        highEigen = eigenvalues[ i ] ;
        highIndex = i ;
      }
    }
    
    // middleIndex is whichever of 0, 1, 2 neither extreme took; e.g. highIndex 2 and lowIndex 0
    // give 1.
    if( highIndex == 0 ){
      if( lowIndex == 1 ){
        middleIndex = 2 ;
      }else{
        middleIndex = 1 ;
      }
    }else if( highIndex == 1 ){
      if( lowIndex == 0 ){
        middleIndex = 2 ;
      }else{
        middleIndex = 0 ;
      }
    }else{
      if( lowIndex == 0 ){
        middleIndex = 1 ;
      }else{
        middleIndex = 0 ;
      }
    }
    
    // Reorders the eigenvectors so column 0 is the largest-eigenvalue one, then the middle, then
    // the smallest; row 0 of the projection is then each point's coordinate along the main axis.
    final Matrix eigenMatrix = new Matrix( 3 , 3 ) ;
    eigenMatrix.set( 0 , 0 , eigenvectorMatrix.get( 0 , highIndex ) ) ;
    eigenMatrix.set( 1 , 0 , eigenvectorMatrix.get( 1 , highIndex ) ) ;
    eigenMatrix.set( 2 , 0 , eigenvectorMatrix.get( 2 , highIndex ) ) ;
    eigenMatrix.set( 0 , 1 , eigenvectorMatrix.get( 0 , middleIndex ) ) ;
    eigenMatrix.set( 1 , 1 , eigenvectorMatrix.get( 1 , middleIndex ) ) ;
    eigenMatrix.set( 2 , 1 , eigenvectorMatrix.get( 2 , middleIndex ) ) ;
    eigenMatrix.set( 0 , 2 , eigenvectorMatrix.get( 0 , lowIndex ) ) ;
    eigenMatrix.set( 1 , 2 , eigenvectorMatrix.get( 1 , lowIndex ) ) ;
    eigenMatrix.set( 2 , 2 , eigenvectorMatrix.get( 2 , lowIndex ) ) ;
    
    //we now have the bases in order of importance , by the highest, middle and lowest EV's and their vectors
    //we can use this information to calc the transformation matrix
    //projection = T(V)*T(A)

    final Matrix projection = eigenMatrix.transpose().times(ogMatrix.transpose()) ;

    //sum the points' coordinates on the main axis
    double totalX = 0 ;
    
    // With centered data this sum is close to zero.
    for( int i = -1 ; ++i < x1.length ; ){
      totalX += projection.get( 0 , i ) ;
    }
    
    // Indices start at sample 0 and min and max at 0, and the else-if lets a sample update only
    // one side; if every total is 0, both endpoints are sample 0.
    int minindex = 0 ;
    int maxindex = 0 ;
    double total = 0D ;
    double min = 0D ;
    double max = 0D ;
    
    for( int i = -1 ; ++i < x1.length ; ){
      // For sample i, this is the total of all other samples' coordinates on the main axis. The
      // centred samples sum to zero there, so it ranks the samples along that axis.
      total = totalX - projection.get(0 , i) ;
      // Since total is about minus the sample's own coordinate, projections -2, 0, 2 give totals
      // 2, 0, -2: maxindex 0, the most negative coordinate, and minindex 2, the most positive.
      if( total > max ){
        max = total ;
        maxindex = i ;
      }else if( total < min ){
        min = total ;
        minindex = i ;
      }
    }
    
    // The arrays hold centered values, so adding each mean back gives the sample's original
    // coordinates, up to rounding from the two centering passes.
    endpoints[ 0 ][ 0 ] = x1[ minindex ] + xmean ;
    endpoints[ 0 ][ 1 ] = y1[ minindex ] + ymean ;
    endpoints[ 0 ][ 2 ] = z1[ minindex ] + zmean ;
    endpoints[ 1 ][ 0 ] = x1[ maxindex ] + xmean ;
    endpoints[ 1 ][ 1 ] = y1[ maxindex ] + ymean ;
    endpoints[ 1 ][ 2 ] = z1[ maxindex ] + zmean ;
    
    return( endpoints ) ;
  
  }
  
  /**
   * The cast narrows through int and keeps the low 8 bits, so 200.0 becomes -56 and 300.9 becomes
   * 44.
   */
  private static final byte[] getByteArray( final float[] data ){
    final byte[] bs = new byte[ data.length ];
    for( int i = -1 ; ++i < bs.length; ){
      bs[ i ] = (byte)data[ i ];
    }
    return bs;
  }
  
  private static final byte[] getByteArray( final double[] data ){
    final byte[] bs = new byte[ data.length ];
    for( int i = -1 ; ++i < bs.length ; ){
      bs[ i ] = (byte)data[ i ];
    }
    return bs;
  }
  
    
}
