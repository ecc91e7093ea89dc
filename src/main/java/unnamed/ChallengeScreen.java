/*
 * Runs a pay-to-play shell game as a Stage. After a fee, up to three NPCs are shown, covered by
 * boxes and shuffled by pairwise arc swaps, and the player must pick the box that holds a named
 * NPC. The phase field drives all of it: enter and startRound set it, update animates phases 1, 2
 * and 4, handleInput moves on from phases 0, 3 and 4, and paint draws whichever phase is current.
 * positions is the shared board; its rows are re-sorted by x after every swap, so each row matches
 * a box's place on screen and carries that box's NPC with it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ChallengeScreen implements Stage
{
       public GameCanvas2 game;

       public ChallengeScreen(GameCanvas2 game) {
               this.game = game;
       }
       
       /**
        * Amount charged through game.spendCurrency: level * 200 + 200, so 200 at level 0 and 600
        * at level 2. It is also the base of the prize.
        */
       private int fee;//Phi.
       private byte phase = 0; //0=rules, 1=lineup-slide-in, 2=shuffle, 3=pick, 4=result.
       /**
        * images[0] is the bobbing cursor marker drawn over a box; images[1] is the box that covers
        * an NPC.
        */
       private Image[] images;
       /**
        * Highest scroll position for the rules text: its line count minus the 9 visible slots,
        * which is negative when the text is shorter.
        */
       private byte scrollLimit;//Cuon.
       /**
        * Rows: [0] slot x offsets (+100 gives x 80, 157, 230), [1] span divisor per level, [2] NPC
        * count per level, [3] wins needed per level, [4] candidate NPC indices into
        * game.speciesSprites. Rows 1 to 3 have four entries, so level must stay within 0 to 3.
        */
       private int[][] config; 
       /**
        * Frame counter reused by phase: slide-in timing in phase 1, frames into the running swap
        * in phase 2 (0 means no swap is running), and cursor bob in phase 3, where paint advances
        * it.
        */
       private byte tick;
       /**
        * Half the x distance between the two swapping boxes, and so the radius of their arcs. It
        * briefly holds a slot index while picks are ordered.
        */
       private byte halfSpan = 0;//Sai lech toi da.
       /**
        * Frames one swap takes. Every move step divides by it, so it must not be 0.
        */
       private byte stepSize = 0;
       /**
        * Wins in the current paid session; only startRound(0) resets it, so rounds following a hit
        * keep counting.
        */
       private byte wins = 0;
       private byte moves = 0;//Di chuyen.
       private byte moveLimit = 20;//Number of swaps in this round.
       private SpriteData[] npcs;
       /**
        * slot index, npc index, x, y.
        */
       private int[][] positions;
       /**
        * The two slots being swapped; once ordered, picks[0] is the left box, which arcs up, and
        * picks[1] the right box, which arcs down.
        */
       private byte[] picks;
       /**
        * How far the NPCs have slid down in phase 1: 0 to 40 in steps of 5.
        */
       private byte slideOffset = 0;//Xe dich.
       /**
        * Difficulty from 0 to 3; it indexes config rows 1 to 3 and picks the bit set in
        * playerState[10].
        */
       private byte level;
       private byte result; //-1=miss, 1=hit, 2=all wins reached, 3=next round.

       @Override
       public final void enter(int mode, int newLevel)
       {
               this.game.setTextLines(MenuScreen.firstLineOf("data/gamed.d"), 263, 0);

               this.level = (byte) newLevel;
               this.images = new Image[2];
               images[0] = GameContext.getInstance().loadImage("data/brow/m2");
               images[1] = GameContext.getInstance().loadImage("data/brow/m3");

               this.picks = new byte[2];
               this.config = (new int[][] {
				  {-20, 57, 130},
				  {8, 13, 20, 30},
				  {1, 2, 3, 3},
				  {6, 4, 2, 2},
				  {83, 30, 55}
			   });

               positions = new int[3][4];//3 slots, 4 values each.

               npcs = new SpriteData[3];
               startRound(mode);
       }
       
       /**
        * mode < 1 resets the session (wins, cursor, scroll, fee) and shows the rules. Any other
        * mode deals a new round and keeps the session; it is used after paying and after a win
        * that is not yet final.
        */
       private void startRound(int mode)
       {
               if(mode < 1)
               {
                       result = 0;//Ket qua.
                       // In phase 0, targetIndex doubles as the rules scroll position.
                       game.targetIndex = 0;
                       game.cursorIndex = 0;
                       wins = 0;
                       this.phase = 0;//Rules phase.
                       game.listOffset = 0;
                       game.maxSlots = 9;
                       fee = level * 200 + 200;
                       scrollLimit = (byte) (game.tabLines0.length - game.maxSlots);//cuon.
               }
               else
               {
                       this.tick = 0;
                       this.phase = 1;//Bat dau.
                       layoutSlots();
               }
       }
       
       /**
        * slot selects the sprite in npcs, which stays tied to the slot it was loaded for; npcIndex
        * selects the frame through speciesSprites[npcIndex][1] * 3.
        */
       private void drawNpc(int slot, int npcIndex, int x, int y)
       {
               UiDrawer.getInstance().drawAnimationSprites(npcs[slot], 
                             npcs[slot].getFrameCell(game.speciesSprites[npcIndex][1] * 3, 0, 0), x, y, 0);
       }            

       private void layoutSlots()
       {
               byte[] npcBag = pickNpcs();
               for(byte i = 0; i < 3; i++)
               {
                       // Column 0 keeps the original slot, so drawNpc still finds the right sprite
                       // after sorting moves this row elsewhere.
                       positions[i][0] = i;
                       positions[i][1] = npcBag[i];
                       positions[i][2] = config[0][i] + 100;
                       // Boxes start at y 0 and fall into place during phase 1.
                       positions[i][3] = 0;
               }
               // For example, level 1 gives random(3) + 3 swaps.
               moveLimit = (byte) (GameContext.getInstance().random(level + 2) + 2 + level);
               moves = 0;
               slideOffset = 0;
       }

       //Fills up to 3 slots with distinct NPCs; empty slots stay -1.
       private byte[] pickNpcs()
       {
               byte[] npcBag = new byte[3];

               byte i;
               for(i = 0; i < npcBag.length; i++)
               {
                       npcBag[i] = -1;
               }

               // Places config[2][level] NPCs: 1 at level 0, 3 at levels 2 and 3. The count must
               // not exceed the three candidates in config[4], because the re-roll below needs a
               // distinct value to exist.
               for(i = 0; i < config[2][level]; i++)
               {
                       npcBag[i] = (byte)config[4][GameContext.getInstance().random(config[4].length)];//khong lap.

                       for (byte j = 0; j < i; j++)
                       {
                               if (npcBag[j] == npcBag[i])
                               {
                                       npcBag[i] = (byte)config[4][GameContext.getInstance().random(config[4].length)];
                                       j = -1;//recheck from the first slot.
                               }
                       }
               }

               // Exchanges the last entry with slot 0 or 1, so a lone NPC is not always first. At
               // level 0, {n,-1,-1} becomes {-1,-1,n} with swap 0 and stays the same with swap 1.
               byte swap = (byte)GameContext.getInstance().random(2);
               byte tmp = npcBag[npcBag.length - 1];
               npcBag[npcBag.length - 1] = npcBag[swap];//swap.
               npcBag[swap] = tmp;

               for(i = 0; i < 3; i++)
               {
                       // Empty slots get no new sprite, and every draw of a slot's NPC skips -1
                       // entries.
                       if(npcBag[i] != -1)
                       {
                               byte challengeNpcId = game.speciesSprites[npcBag[i]][0];
                               npcs[i] = GameContext.getInstance().loadSprite("data/npc2/" + challengeNpcId, game.hasByteSprite(challengeNpcId));
                       }
               }

               return npcBag;
       }

       @Override
       public final void paint()
       {
               UiDrawer.getInstance().clearScreen();
               UiDrawer.getInstance().drawIcon(7, 84, 22, 40, 0);
               UiDrawer.getInstance().drawIcon(7, 236, 22, 36, 4);
               // Paints the whole screen for the current phase.
               if(phase == 0)
                       paintRules();
               else
                       paintPlay();
       }

       private void paintRules()
       {
               UiDrawer.getInstance().drawStyledText("Quy tắc trò chơi", 160, 4, 17, 3, 1);

               UiDrawer.getInstance().drawTabButton(2, 28, 316, 96, 4);//List item.
               UiDrawer.getInstance().drawStringBlocks(game.tabLines0, 21, 32, 24, 0, 0);

               UiDrawer.getInstance().drawTabButton(2, 129, 316, 91, 4);//Info.
               UiDrawer.getInstance().drawCornerIcons(true, true);

               // This is the fee that a fire press charges in handleInput.
               UiDrawer.getInstance().drawStyledText(new StringBuilder("Phí cần để tham gia: ").append(fee).append("Kim").toString(), 21, 133, 0, 0, 0);

               game.drawCurrency(160, 240, 3, false);//Ok/cancel.
       }

       /**
        * The header always shows wins against config[3][level]; everything below it depends on the
        * phase.
        */
       private void paintPlay()
       {
               UiDrawer.getInstance().drawTabButton(2, 27, 316, 236, 4);
               UiDrawer.getInstance().drawTabButton(4, 51, 312, 195, 4);
               UiDrawer.getInstance().drawStyledText(new StringBuilder("Số lần thắng: ")
				       .append(wins).append("/").append(config[3][level])
				       .toString(), 
			       160, 4, 17, 3, 1);

               if(phase == 1)
               {
                       // Clips the NPCs to the band y 30 to 130; after tick 40, slideOffset draws
                       // them lower, and the bottom of the band cuts them off.
                       UiDrawer.graphics.setClip(0, 30, 320, 100);
                       for(int i = 0; i < positions.length; i++)
                       {
                               if(positions[i][1] != -1)
                                       drawNpc(i, positions[i][1], positions[i][2], 130 + (tick < 40 ? 0 : slideOffset));
                       }
                       UiDrawer.graphics.setClip(0, 0, 320, 240);

                       // Boxes appear after the 20-frame look at the NPCs and follow their falling
                       // y.
                       if(tick >= 20)
                       {
                               for(int j = 0; j < positions.length; j++)
                               {
                                       UiDrawer.getInstance().drawImage(images[1], positions[j][2], positions[j][3], Graphics.TOP | Graphics.HCENTER);
                               }
                       }
               }
               else if(phase == 2)
               {
                       for(int j = 0; j < positions.length; j++)
                       {
                               UiDrawer.getInstance().drawImage(images[1], positions[j][2], positions[j][3], Graphics.TOP | Graphics.HCENTER);
                       }
               }
               else if(phase == 3)
               {
                       for(int j = 0; j < positions.length; j++)
                       {
                               UiDrawer.getInstance().drawImage(images[1], positions[j][2], positions[j][3], Graphics.TOP | Graphics.HCENTER);
                       }
                       // The marker sits over the cursor box and is raised 5 px while tick % 4 is
                       // 0 to 2, so it bobs.
                       UiDrawer.getInstance().drawImage(images[0], positions[game.cursorIndex][2] - 1, 
			       positions[game.cursorIndex][3] - (tick % 4 <= 2 ? 5 : 0), Graphics.TOP | Graphics.HCENTER);

                       // update has no phase 3 branch, so tick advances here; it wraps from 21
                       // back to 0.
                       if(++tick > 20)
                               tick = 0;

                       //Show the NPC to find.
                       drawNpc(positions[game.targetIndex][0], positions[game.targetIndex][1], config[0][1] + 100, 100);

                       UiDrawer.getInstance().drawStyledText(
			       new StringBuilder("Xin cho biết")
				       .append(game.getMonsterName(positions[game.targetIndex][1]))
			       .append("Trường hợp hộp")
			       .toString(), 
			    160, 206, 17, 0, 0);
               }
               else if(phase == 4)
               {
                       // The target stays in the centre; the chosen box, moved by update, is drawn
                       // with its NPC 35 px below it, or empty.
                       drawNpc(positions[game.targetIndex][0], positions[game.targetIndex][1], config[0][1] + 100, 100);

                       UiDrawer.getInstance().drawImage(images[1], positions[game.cursorIndex][2], positions[game.cursorIndex][3], Graphics.TOP | Graphics.HCENTER);

                       if(positions[game.cursorIndex][1] != -1)
                               drawNpc(positions[game.cursorIndex][0], positions[game.cursorIndex][1], positions[game.cursorIndex][2], positions[game.cursorIndex][3] + 35);

                       // result is 1 on a hit and becomes 2 or 3 after awardPrize, so any positive
                       // value means success.
                       if(result > 0)
                               UiDrawer.getInstance().drawStyledText("Bạn rất lợi hại đấy!", 160, 206, 17, 0, 0);
                       else
                               UiDrawer.getInstance().drawStyledText("Có khi lần sau có thể làm được.", 160, 206, 17, 0, 0);
               }
       }

       //Counts a win; pays the prize once the required number of wins is reached.
       private byte awardPrize()
       {
               // 2 means the session's required wins are met; 3 means another round follows.
               byte nextAction = 2;

               wins++;
               // For example, level 0 needs 6 wins and level 2 needs 2.
               if(wins >= config[3][level])
               {
                       // Level 0: 200 + 0 + 50 = 250. Level 2: 600 + 600 + 0 = 1200. Level 3: 800
                       // + 1350 - 25 = 2125.
                       int prize = fee + level * level * 150 + (2 - level) * 25;
                       game.gold += prize;
                       game.showMessage(new StringBuilder("Đạt được kim tiền: ").append(prize).toString(), 0);
                       // Bit number level records that this level has been cleared at least once.
                       game.playerState[10] |= 1<<level;
                       // Clearing level 2 counts up playerState[11], capped at 3 here; the
                       // fire-press handling in handleInput reads that count.
                       if(level == 2)
                       {
                               if(game.playerState[11] < 3)
                                       game.playerState[11]++;
                       }
               }
               else
               {
                       nextAction = 3;//next round.
               }

               return nextAction;
       }

	@Override
	public final boolean handleInput()
	{
		// With no key it returns false, which keeps this stage. It returns true only when back is
		// pressed on the rules screen.
		if(GameContext.getInstance().noKeyPressed())
			return false;

		boolean done = false;
		if(phase == 0)//Rules.
		{
			if(GameContext.getInstance().isVertical())
			{
				// The clamp keeps the scroll from going below 0, as when scrollLimit is negative
				// because the text has fewer than 9 lines.
				game.targetIndex = GameContext.getInstance().cycle(game.targetIndex, 0, scrollLimit);
				if(game.targetIndex < 0)
					game.targetIndex = 0;
			}
			else if(GameContext.getInstance().isBackPressed())
			{
				GameContext.getInstance().clearKeys();
				// Dropping these references on exit leaves the stage unusable until enter
				// runs again.
				game.tabLines0 = null;
				images = null;
				picks = null;
				config = null;
				positions = null;
				npcs = null;
				done = true;
			}
			else if(GameContext.getInstance().isFirePressed())
			{
				GameContext.getInstance().clearKeys();
				// Only a successful charge starts a round, and done is then reset so the stage
				// stays. If the charge fails, done is false and the rules stay up.
				done = game.spendCurrency(fee, true);//Tru phi.
				if(done)
				{
					startRound(1);
					done = false;
				}
			}
		}
		else if(phase == 3)//Pick
		{
			if(GameContext.getInstance().isHorizontal())
			{
				// The cursor may rest on an empty box; picking it simply counts as a miss.
				game.cursorIndex = GameContext.getInstance().cycle(game.cursorIndex, 0, (positions.length - 1));
			}
			else if(GameContext.getInstance().isFirePressed())
			{
				GameContext.getInstance().clearKeys();
				phase = 4;//result.
				// A hit compares slots, not NPCs, because the order of the positions rows already
				// follows the shuffled boxes.
				result = (byte) (game.cursorIndex == game.targetIndex ? 1 : -1);
			}
		}
		else if(phase == 4)
		{
			if(GameContext.getInstance().isFirePressed())
			{
				GameContext.getInstance().clearKeys();
				if(result == 1)
				{
					// Result 3 starts the next round at once with no new fee; result 2 waits for a
					// later fire press.
					result = awardPrize();
					if(result == 3)
					{
						startRound(1);
					}
				}
				else if(result == -1 || ((result == 2) && (game.msgMode == 0)))
				{
					// The third qualifying win at level 2 gives the reward pet once and then marks the
					// chain as 4.
					if((result == 2) && (game.playerState[11] == 3) )
					{
						game.playerState[11] = 4;
						game.addPet(83, 25, 0, -1);
					}
					else if((result == -1) && game.playerState[11] < 3)
					{
						// A miss at any level resets the level-2 count unless it has already
						// reached 3.
						game.playerState[11] = 0;
					}
					// Back to the rules: wins are reset, and the next round costs the fee again.
					startRound(0);
				}
			}
		}

		return done;
	}

       @Override
       public final void update()
       {
               // Timeline: tick counts to 20 with the NPCs in view. The boxes then fall 19 px per
               // frame until y is at least 115 (0, 19, ..., 114, 133 takes seven frames). tick
               // then counts on to 40, and slideOffset grows by 5 up to 40 before the shuffle
               // starts.
               if(phase == 1)//Slide in.
               {
                       if(tick < 20)
                       {
                               tick++;
                       } 
                       else if(positions[0][3] < 115)
                       {
                               for(int i = 0; i < 3; i++)
                                       positions[i][3] += 19;
                       }
                       else if(++tick >= 40)
                       {
                               if(slideOffset < 40)
                                       slideOffset += 5;
                               else
                               {
                                       phase = 2;
                                       tick = 0;
                               }
                       }
               }
               else if(phase == 2)//Shuffle.
               {
                       // No swap is running: start one while moves remain; otherwise pick the
                       // target and go to the pick phase.
                       if(tick <= 0)
                       {
                               if(moves < moveLimit)
                               {
                                       tick = 1;
                                       moves++;
                                       picks[0] = (byte) GameContext.getInstance().random(3);

                                       // Re-rolls until the second slot differs from the first.
                                       do
                                       {
						       picks[1] = (byte) GameContext.getInstance().random(3);
					       }
					       while(picks[1] == picks[0]);

                                       // Orders the pair so picks[0] is the box further left,
                                       // borrowing halfSpan as the temporary.
                                       if(positions[picks[1]][2] < positions[picks[0]][2])
                                       {
                                               halfSpan = picks[1];
                                               picks[1] = picks[0];
                                               picks[0] = halfSpan;
                                       }
                                       halfSpan = (byte) (GameContext.getInstance().abs(
					       positions[picks[1]][2] - positions[picks[0]][2]) / 2);
                                       // At level 0, between x 80 and 157: halfSpan = 77 / 2 = 38
                                       // and stepSize = 76 / 8 = 9.
                                       stepSize = (byte) ((2 * halfSpan) / config[1][level]);
                               }
                               else
                               {
                                       tick = 0;
                                       phase = 3;//guess.
                                       // Re-rolls until it lands on a slot that holds an NPC; one
                                       // always does, since config[2] is at least 1.
                                       do
                                       {
						       game.targetIndex = (byte)GameContext.getInstance().random(positions.length);
					       }
				               while(positions[game.targetIndex][1] == -1);
                               }
                       }
                       else if(tick > stepSize)//Swap.
                       {
                               tick = 0;

                               //Sort slots by x position.
                               int[] tmp = new int[4];
                               // After the arcs the two boxes have crossed, for example 80 to 152
                               // and 157 to 85. Sorting the rows by ascending x swaps their rows,
                               // so each row index again names a box position together with the
                               // NPC it holds.
                               for(byte j = 0; j < positions.length; j++)
                               {
                                       for(byte k = 0; k < positions.length; k++)
                                       {
                                               if(positions[k][2] > positions[j][2])
                                               {
                                                       System.arraycopy(positions[j], 0, tmp, 0, tmp.length);
                                                       System.arraycopy(positions[k], 0, positions[j], 0, positions[k].length);
                                                       System.arraycopy(tmp, 0, positions[k], 0, tmp.length);
                                               }
                                       }
                               }

                               // Snaps to the exact slot x and the rest y of 115, which removes
                               // the drift of the integer per-frame steps.
                               for(byte i = 0; i < 3; i++)
                               {
                                       positions[i][2] = config[0][i] + 100;
                                       positions[i][3] = 115;
                               }
                       }
                       else
                       {
                               // Each frame moves the left box right and the right box left by 2 *
                               // halfSpan / stepSize (76 / 9 = 8 px at level 0). y follows a half
                               // circle of radius halfSpan around 115: above it for the left box,
                               // below it for the right.
                               tick++;
                               positions[picks[0]][2] = positions[picks[0]][2] /*lefty*/ + 
					       2 * halfSpan /* sai lech toi da*/ / stepSize;

                               // t is the distance moved so far, and t - halfSpan is the offset
                               // from the middle of the arc.
                               int t = 2 * halfSpan /* sai lech toi da*/ / stepSize * tick;
                               positions[picks[0]][3] = 115 - 
					       GameContext.getInstance().root(
						       (halfSpan * halfSpan) - ((t - halfSpan) * (t - halfSpan)));

                               positions[picks[1]][2] = positions[picks[1]][2] /*righty.*/ - 
					       2 * halfSpan /*sai lech toi da.*/ / stepSize;
                               positions[picks[1]][3] = GameContext.getInstance().root((halfSpan * halfSpan) 
					       - (t - halfSpan) * (t - halfSpan)) + 115;
                       }
               }
               else if(phase == 4)//result.
               {
                       // A side pick slides toward the centre x of 157 by (57 - offset) / 7 per
                       // frame. Slot 0 moves +11 from 80 and stops at 157. Slot 2 moves -10 from
                       // 230, since integer division truncates -73 / 7, and stops at 150. A centre
                       // pick does not move.
                       if(game.cursorIndex == 2 && positions[game.cursorIndex][2] > config[0][1] + 100 ||
						       game.cursorIndex == 0 && positions[game.cursorIndex][2] < config[0][1] + 100)
                       {
                               positions[game.cursorIndex][2] += (config[0][1] - config[0][game.cursorIndex]) / 7;
                       }
               }
       }

}
