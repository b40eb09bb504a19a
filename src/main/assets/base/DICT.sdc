SDCT 1.0    +�}`:TBctE='|b@c;kE tiny dictionary data: this 128-byte line is the download header, the engine skips it          
# Tiny test dictionary for the native_engine stand-in (stubs/native/native_engine.c describes the format).
# The first 128 bytes above are the download header: CRC-32 at bytes 12-15, resource count and size at 24-31.
version	1	0
list	1	engl	engl	1	English Dictionary
# style	color	bold	italic	underline	size	level	language: text, headword, phonetic, example, link
style	000000	0	0	0	0	0	engl
style	1F3F8F	1	0	0	2	0	engl
style	606060	0	0	0	0	0	engl
style	404040	0	1	0	0	0	engl
style	0645AD	0	0	1	0	0	engl
tone	0	440	400
tone	1	523	400
tone	2	330	500
png	0	89504e470d0a1a0a0000000d494844520000002000000020080300000044a48ac60000000f504c5445000000c81e1e3c96286e461eff9696d49d22d10000000174524e530040e6d8660000005f4944415478dacd935b0ac0200c04f3baff996bb050ad6cb65029dd8f80ce20814491cfe39ed54ac17aa060561a0f5e287ad016f7ac105f617c35546b236f22021a27c7c66ba19fef7c3014e4578230be4110c6f9b8f9c2f0959b94ad9ff50083d902449f51d6570000000049454e44ae426082
word	apple
sound	0
picture	0
phon	ˈæp(ə)l
def	a round [fruit] with red, yellow or green skin and firm white flesh. Apples grow on a [tree].
ex	She ate an apple after lunch.
word	banana
sound	1
phon	bəˈnɑːnə
def	a long curved [fruit] with a thick yellow skin and soft sweet flesh inside.
ex	He peeled a banana.
word	bread
phon	bred
def	a food made from flour, water and usually yeast, mixed together and baked.
def	Bread is often eaten with butter, or dipped in [milk].
ex	a loaf of bread
word	cat
extsnd	SXUK	enUK	cat
extsnd	SXUS	enUS	cat
phon	kæt
def	a small animal with soft fur that people often keep as a pet. Cats catch mice and birds.
def	See also [dog].
ex	The cat was asleep by the fire.
word	dog
sound	2
phon	dɒɡ
def	an animal with four legs and a tail, often kept as a pet or trained for work. A dog may chase a [cat].
ex	I'm taking the dog for a walk.
word	fruit
phon	fruːt
def	the part of a plant that contains seeds, has soft flesh and can be eaten as food, for example an [apple] or a [banana].
def	Many fruits grow on a [tree].
ex	fresh fruit and vegetables
word	house
media	PICT	house
phon	haʊs
def	a building for people to live in, usually for one family.
ex	They have moved to a bigger house.
word	milk
phon	mɪlk
def	the white liquid produced by cows, goats and some other animals as food for their young, and drunk by people. A [cat] likes milk too.
ex	a glass of milk
word	run
phon	rʌn
def	to move using your legs, going faster than when you walk.
def	A [dog] can run very fast.
ex	Can you run as fast as your brother?
word	tree
phon	triː
def	a tall plant that can live a long time, with a wooden trunk and branches. An [apple] tree produces [fruit].
def	Birds build nests in a tree near the [house].
ex	We sat in the shade of a tree.
