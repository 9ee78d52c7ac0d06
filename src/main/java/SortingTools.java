/**
 * Sorts an int key array in ascending order and moves a parallel values array, and in the second
 * pair of methods an indices array, through the same swaps and shifts, so entry k of every array
 * stays together. Each public entry first runs a median-of-three quicksort that only partitions
 * ranges of six or more elements and leaves shorter ranges unsorted. One insertion-sort pass over
 * the whole range then finishes them. All arrays change in place, and bounds come from
 * values.length.
 */
public class SortingTools{
  
  private final static void swap( final int[] values , final int a , final int b ){
    final int t = values[ a ];
    values[ a ] = values[ b ];
    values[ b ] = t;
  }
  
  
  private final static void sortIndexedArray_quick( final int[] values , final int[] keys , int left , int right ) {
    final int size = right - left;
    // right - left > 4 means at least six elements; smaller ranges return untouched and are left
    // for the insertion pass.
    if( size > 4 ){
      int center = ( left + right ) / 2;
      // These three compare-and-swaps leave keys[left] <= keys[center] <= keys[right]; e.g. keys
      // 9, 3, 5 at left, center, right become 3, 5, 9, and the median 5 is then parked at right -
      // 1 as the pivot.
      if( keys[ left ] > keys[ center ] ) { swap( values , left , center ) ; swap( keys , left , center ) ; }
      if( keys[ left ] > keys[ right  ] ) { swap( values , left , right  ) ; swap( keys , left , right  ) ; }
      if( keys[ center ] > keys[ right  ] ) { swap( values , center , right  ) ; swap( keys , center , right  ) ; }
      // pivot is value at right - 1 , center
      swap( values , center , right - 1 ) ; swap( keys , center , right - 1 ) ; //pivot is at right - 1
      int i = left , j = right - 1 ;
      final long pivot = keys[ right - 1 ] ;
      // keys[left] is no greater than the pivot and keys[right - 1] is the pivot itself, so they
      // stop the j and i scans without bounds checks.
      while( true ){
        // i advances only past keys below the pivot; j moves only after i has stopped on a key at
        // least the pivot, then stops on one at most the pivot.
        i++ ; if( keys[ i ] < pivot ) { continue ; } ; 
        j-- ; while( keys[ j ] > pivot ) { j-- ; } ; 
        if( j < i ) { break ; }
        swap( values , i , j ) ;
        swap( keys   , i , j ) ;
      }
      // Moves the pivot from right - 1 into slot i, between the two ranges sorted next.
      swap( values , i , right - 1 ) ;
      swap( keys   , i , right - 1 ) ;
      
      sortIndexedArray_quick( values , keys , left , j ) ;
      sortIndexedArray_quick( values , keys , i+1 , right ) ;
    }
  }
  
  private final static void sortIndexedArray_insertion( final int[] values , final int[] keys , final int left , final int right ){
    for( int i = left + 1 ; i <= right ; i++ ){
      final int tempval = values[ i ] ;
      final int tempkey = keys[ i ] ;
      int j ;
      // The strictly-greater test never shifts an element past an equal key, so this pass keeps
      // equal keys in their order.
      final long pivot = keys[ i ] ;
      for( j = i ; ( j > left ) && ( keys[j-1] > pivot ) ; j-- ){
        values[j] = values[j-1] ;
        keys[j] = keys[j-1] ;
      }
      values[j] = tempval ;
      keys[j] = tempkey ;
    }
  }
  
  public final static int[] sortIndexedArray( final int[] values , final int[] keys ){
    sortIndexedArray_quick( values , keys , 0 , values.length-1 ) ;
    sortIndexedArray_insertion( values , keys , 0 , values.length-1 ) ;
    return( values ) ;
  }
  
  
  //the below implementation maintains a second index array
  
  private final static void sortIndexedArray_quick( final int[] values , final int[] keys , final int[] indices , int left , int right ) {
    final int size = right - left;
    if( size > 4 ){
      int center = ( left + right ) / 2;
      if( keys[ left ] > keys[ center ] ) { swap( values , left , center ) ; swap( keys , left , center ) ; swap( indices , left , center ) ; }
      if( keys[ left ] > keys[ right  ] ) { swap( values , left , right  ) ; swap( keys , left , right  ) ; swap( indices , left , right ) ; }
      if( keys[ center ] > keys[ right  ] ) { swap( values , center , right  ) ; swap( keys , center , right  ) ; swap( indices , center , right ) ; }
      // pivot is value at right - 1 , center
      swap( values , center , right - 1 ) ; swap( keys , center , right - 1 ) ; swap( indices , center , right - 1 ) ; //pivot is at right - 1
      int i = left , j = right - 1 ;
      final long pivot = keys[ right - 1 ] ;
      while( true ){
        i++ ; if( keys[ i ] < pivot ) { continue ; } ; 
        j-- ; while( keys[ j ] > pivot ) { j-- ; } ; 
        if( j < i ) { break ; }
        swap( values , i , j ) ;
        swap( keys   , i , j ) ;
        swap( indices   , i , j ) ;
      }
      swap( values , i , right - 1 ) ;
      swap( keys   , i , right - 1 ) ;
      swap( indices   , i , right - 1 ) ;
      
      sortIndexedArray_quick( values , keys , indices , left , j ) ;
      sortIndexedArray_quick( values , keys , indices , i+1 , right ) ;
    }
  }
  
  private final static void sortIndexedArray_insertion( final int[] values , final int[] keys , final int[] indices , final int left , final int right ){
    for( int i = left + 1 ; i <= right ; i++ ){
      final int tempval = values[ i ] ;
      final int tempkey = keys[ i ] ;
      final int tempind = indices[ i ] ;
      int j ;
      final long pivot = keys[ i ] ;
      for( j = i ; ( j > left ) && ( keys[j-1] > pivot ) ; j-- ){
        values[j] = values[j-1] ;
        keys[j] = keys[j-1] ;
        indices[j] = indices[j-1] ;
      }
      values[j] = tempval ;
      keys[j] = tempkey ;
      indices[j] = tempind ;
    }
  }
  
  /**
   * If indices starts as 0, 1, ..., n-1, afterwards indices[k] gives the original position of the
   * entry now at k.
   */
  public final static int[] sortIndexedArray( final int[] values , final int[] keys , final int[] indices ){
    sortIndexedArray_quick( values , keys , indices , 0 , values.length-1 ) ;
    sortIndexedArray_insertion( values , keys , indices , 0 , values.length-1 ) ;
    return( values ) ;
  }
  
  
}
