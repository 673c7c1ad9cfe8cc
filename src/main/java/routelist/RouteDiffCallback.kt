/*
 * Decides how the route list diffs. Two routes are the same entry when their agencyAndId match,
 * and a matched route counts as changed unless the two are fully equal.
 */
package routelist

import adapters.BaseDiffCallback
import com.torravel.univ.domain.entities.UnivRoute

class RouteDiffCallback: BaseDiffCallback<UnivRoute>(){
    override fun areItemsTheSame(oldItem: UnivRoute, newItem: UnivRoute): Boolean = oldItem.agencyAndId == newItem.agencyAndId
    override fun areContentsTheSame(oldItem: UnivRoute, newItem: UnivRoute): Boolean = oldItem == newItem
}
