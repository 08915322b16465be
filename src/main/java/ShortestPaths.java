/**
 * Answers shortest-path queries over the first 12 rows and columns of a weight matrix using
 * Dijkstra's algorithm, and caches the result tables for one source. pathTo and distanceTo
 * recompute only when the source differs from the cached one. reset drops the tables so the next
 * query rebuilds them. In both tables, 1000 means unreached or no predecessor.
 */
public final class ShortestPaths {
   private int source;
   private int[][] weights = null;
   private int nodeCount;
   private int[] distances = null;
   private int[] previous = null;

   public final void reset() {
      if(this.distances != null) {
         this.distances = null;
      }

      if(this.previous != null) {
         this.previous = null;
      }

      // The next lookup recomputes from its source into new tables.
      this.source = -1;
   }

   private void clearTables() {
      // reset nulls both tables together, so checking distances alone tells whether both need
      // allocating.
      if(this.distances == null) {
         this.distances = new int[this.nodeCount];
         this.previous = new int[this.nodeCount];
      }

      for(int i = 0; i < this.nodeCount; ++i) {
         this.distances[i] = 1000;
      }

      for(int i = 0; i < this.nodeCount; ++i) {
         this.previous[i] = 1000;
      }

   }

   public ShortestPaths(int[][] weights, int unused) {
      this.weights = weights;
      this.nodeCount = 12;
      this.source = -1;
      this.distances = new int[this.nodeCount];
      this.previous = new int[this.nodeCount];
      this.clearTables();
   }

   public final int[] pathTo(int from, int to) {
      if(!this.isSource(from)) {
         this.source = from;
         this.computeShortestPaths();
      }

      // The path runs backwards from the target and excludes it; with previous[2]=1, previous[1]=0
      // and source 0, pathTo(0,2) gives 1, 0, 1000, and the remaining slots stay 1000 from this
      // fill.
      int[] path = new int[this.nodeCount];

      for(int i = 0; i < this.nodeCount; ++i) {
         path[i] = 1000;
      }

      this.buildPath(path, to, 0);
      return path;
   }

   public final int distanceTo(int from, int to) {
      if(!this.isSource(from)) {
         this.source = from;
         this.computeShortestPaths();
      }

      // An unreachable target returns 1000.
      return this.distances[to];
   }

   private boolean isSource(int node) {
      return this.source == node;
   }

   // Dijkstra over the weight matrix; -1 marks a missing edge, 1000 an unreached node
   private void computeShortestPaths() {
      this.clearTables();
      int[] visited = new int[this.nodeCount];

      for(int i = 0; i < this.nodeCount; ++i) {
         visited[i] = 0;
      }

      this.distances[this.source] = 0;

      while(true) {
         boolean allVisited = true;

         for(int i = 0; i < this.nodeCount; ++i) {
            if(visited[i] != 1) {
               allVisited = false;
            }
         }

         if(allVisited) {
            return;
         }

         int nearest = -1;
         // 1001 still lets a node at 1000 be picked, so unreached nodes also get visited and the
         // loop ends.
         int nearestDistance = 1001;

         for(int i = 0; i < this.nodeCount; ++i) {
            if(visited[i] != 1 && this.distances[i] < nearestDistance) {
               nearestDistance = this.distances[i];
               nearest = i;
            }
         }

         visited[nearest] = 1;

         for(int next = 0; next < this.nodeCount; ++next) {
            int candidate;
            // Once nearest sits at 1000, a non-negative weight cannot bring the sum below 1000, so
            // unreached nodes gain no predecessor.
            if(this.weights[nearest][next] != -1 && visited[next] != 1 && (candidate = this.distances[nearest] + this.weights[nearest][next]) < this.distances[next]) {
               this.distances[next] = candidate;
               this.previous[next] = nearest;
            }
         }
      }
   }

   private void buildPath(int[] path, int node, int position) {
      int prior = this.previous[node];
      path[position++] = prior;
      if(prior != 1000) {
         this.buildPath(path, prior, position);
      }

   }
}
